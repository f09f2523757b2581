// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; it holds the bars and their style.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private List<BarEntry> mValues;
    private float mYMax;

    /**
     * The label is dropped here, while MPAndroidChart keeps it as the name of the set.
     */
    public BarDataSet(List<BarEntry> yVals, String label) {
        setValues(yVals);
    }

    public void setValues(List<BarEntry> values) {
        mValues = values != null ? values : new ArrayList<>();
        mYMax = -Float.MAX_VALUE;
        for (BarEntry entry : mValues) {
            mYMax = Math.max(mYMax, entry.getY());
        }
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public BarEntry getEntryForXValue(float xValue, float closestToY) {
        BarEntry closest = null;
        for (BarEntry entry : mValues) {
            if (closest == null || Math.abs(entry.getX() - xValue) < Math.abs(closest.getX() - xValue)) {
                closest = entry;
            }
        }
        return closest;
    }

    /**
     * This and the three style setters below do nothing in this stub; in MPAndroidChart they set
     * the axis, bar colour, value labels and highlight colour.
     */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setColor(int color) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setHighLightColor(int color) {
    }
}
