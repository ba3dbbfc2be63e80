package com.privora.slot.slotxo;

public interface Contract {
    /**
     * Callback that receives an id, a day and an index together.
     */
    void onClick(String id,String day,int index);
}
