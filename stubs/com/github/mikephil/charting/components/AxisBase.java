// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; an axis: its range, labels, grid and limit lines (not drawn, so not kept).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    public void addLimitLine(LimitLine limitLine) {
    }

    public void removeAllLimitLines() {
    }

    public void resetAxisMaximum() {
    }

    public void setAxisMaximum(float max) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setGridColor(int color) {
    }

    public void setGridLineWidth(float width) {
    }

    public void setLabelCount(int count) {
    }

    public void setSpaceMin(float spaceMin) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }
}
