// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; a selected value and where it is drawn.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private float mDrawX;
    private float mDrawY;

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
