/*
 * Plain holder pairing a detail string with a boolean answer.
 */
package com.privora.slot.slotxo.Model;

public class HistModel {
    public String detail;
    public boolean answer;
}
