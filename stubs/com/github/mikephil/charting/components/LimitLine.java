// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; a line across the chart at a value.
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {

    /**
     * The limit is dropped, unlike the library, which keeps it.
     */
    public LimitLine(float limit) {
    }

    public void setLineColor(int color) {
    }

    public void setLineWidth(float width) {
    }
}
