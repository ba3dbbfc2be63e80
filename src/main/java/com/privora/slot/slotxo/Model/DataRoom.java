package com.privora.slot.slotxo.Model;

/**
 * Plain holder with public fields and no logic. Strings start as null and sdf as 0.
 */
public class DataRoom {

    public String name;
    public String value;
    public int sdf;
    public String stackLose;
}
