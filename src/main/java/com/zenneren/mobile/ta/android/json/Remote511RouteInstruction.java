package com.zenneren.mobile.ta.android.json;

/**
 * One instruction of a My 511 route (HTML) and its length.
 */
public class Remote511RouteInstruction {

    private String instruction;
    private double length;

    public String getInstruction() {
        return instruction;
    }

    public double getLength() {
        return length;
    }
}
