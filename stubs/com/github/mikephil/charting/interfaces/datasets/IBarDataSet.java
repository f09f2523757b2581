// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    /**
     * The entry whose x is nearest to the given x (null if the set is empty).
     */
    BarEntry getEntryForXValue(float xValue, float closestToY);

    int getEntryCount();

    float getYMax();
}
