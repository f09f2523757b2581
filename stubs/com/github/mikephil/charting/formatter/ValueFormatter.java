// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; it turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
