// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; a selected value and where it is drawn.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float mX;
    private final float mY;
    private final int mDataSetIndex;
    private float mDrawX;
    private float mDrawY;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public float getDrawX() {
        return mDrawX;
    }

    public float getDrawY() {
        return mDrawY;
    }

    public void setDraw(float x, float y) {
        mDrawX = x;
        mDrawY = y;
    }
}
