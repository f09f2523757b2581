// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; one value of a data set, with the data the app attaches to it.
package com.github.mikephil.charting.data;

public class Entry {

    private final float mX;
    private final float mY;
    private final Object mData;

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
