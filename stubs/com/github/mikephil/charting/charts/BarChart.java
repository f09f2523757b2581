// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only from JitPack, which the
// build does not reach): a renderer not rebuilt here; the bar chart is a plain View that holds the
// data and axes it is given, and selects (highlights) values; its drawing settings are not kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ComponentBase mLegend = new ComponentBase() { };
    private final ComponentBase mDescription = new ComponentBase() { };
    private BarData mData;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mSelectionListener;
    private float mMinOffset = 15f;
    private float mExtraTopOffset;
    private float mExtraBottomOffset;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    /**
     * The area the bars are drawn in: the view less its offsets.
     */
    public RectF getContentRect() {
        return new RectF(mMinOffset, mMinOffset + mExtraTopOffset,
                getWidth() - mMinOffset, getHeight() - mMinOffset - mExtraBottomOffset);
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /**
     * Selects the entry nearest to x in the given data set, telling the listener if asked to.
     */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        IBarDataSet dataSet = mData != null ? mData.getDataSetByIndex(dataSetIndex) : null;
        Entry entry = dataSet != null ? dataSet.getEntryForXValue(x, Float.NaN) : null;
        if (entry == null) {
            mHighlight = null;
            if (callListener && mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mHighlight = new Highlight();
            RectF content = getContentRect();
            float yMax = Math.max(dataSet.getYMax(), 1f);
            // Bars stand at x = 0, 1, ... in equal slots across the content area
            mHighlight.setDraw(content.left + content.width() * (entry.getX() + 0.5f) / dataSet.getEntryCount(),
                    content.bottom - content.height() * entry.getY() / yMax);
            if (callListener && mSelectionListener != null) {
                mSelectionListener.onValueSelected(entry, mHighlight);
            }
        }
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        mHighlight = highs != null && highs.length > 0 ? highs[0] : null;
        invalidate();
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public void setFitBars(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setMarker(MarkerView marker) {
    }

    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setPinchZoom(boolean enabled) {
    }
}
