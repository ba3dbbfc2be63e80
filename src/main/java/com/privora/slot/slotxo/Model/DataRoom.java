package com.privora.slot.slotxo.Model;

/**
 * Plain holder with public fields and no logic. Strings start as null and index as 0.
 */
public class DataRoom {

    public String name;
    public String value;
    public int index;
    public String stackLose;
}
