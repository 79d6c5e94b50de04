// Replacement for MPAndroidChart 2.1.x (not served): a candle entry; its value is the high.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    public CandleEntry(int xIndex, float high) {
        super(high, xIndex);
    }

    public float getHigh() {
        return getVal();
    }
}
