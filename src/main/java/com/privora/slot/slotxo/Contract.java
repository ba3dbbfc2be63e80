package com.privora.slot.slotxo;

public interface Contract {
    /**
     * Callback that receives a room's name, its value and its index together.
     */
    void onClick(String name,String value,int index);
}
