/*
 * Holds one gauge arc as three values that are fixed at construction and only read afterwards.
 */
package com.calmeto.smartclient.bean;

/**
 * One coloured arc of the dashboard gauge, in degrees.
 */
public class HighlightCR {
    private int startAngle;
    private int sweepAngle;
    private int color;

    /**
     * The values are stored unchecked; negative or over-360 angles and any colour int pass through
     * as given.
     */
    public HighlightCR(int startAngle, int sweepAngle, int color) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.color = color;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    public int getColor() {
        return color;
    }
}
