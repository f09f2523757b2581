// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; a line across the chart at a value.
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {

    private final float mLimit;
    private float mLineWidth = 2f;
    private int mLineColor;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }
}
