/*
 * Shows the user's answered-question statistics as a bar chart for a week, month or year, with
 * range navigation, lifetime totals and a category list. Two loaders feed it: one gives a
 * CategoryInfoHolder for the list and performance section, the other a map from formatted day keys
 * to answer counts. Each result is stored in a field in onLoadFinished, then updateView routes it;
 * metrics go to refreshChartData, which builds bars from mQuestionCounts starting at
 * mCalendarRangeStart and then updates the lifetime stats. The chart exists only when no parent
 * category was passed, and setupChart must create the data set before any refresh can draw.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ProgressAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.UserMetricsLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class ProgressFragment extends BaseProgressFragment {

    /**
     * Source-retention annotation used only to group the int constants below; mSelectedFilterType
     * always holds one of them and every switch on it branches on these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface FilterType {
        int WEEK = 0;
        int MONTH = 1;
        int YEAR = 2;
    }

    /**
     * Loader ids matched in onCreateLoader, onLoadFinished and updateView; any other id is handed
     * to the superclass.
     */
    private static final int LOADER_PROGRESS = 30;
    private static final int LOADER_METRICS = 31;

    /**
     * Key for the optional parent category: newInstance writes it and onCreate reads it back.
     */
    private static final String ARGS_CATEGORY_INFO = "args_category_info";

    private ProgressAdapter mAdapter;

    private BarChart mBarChart;
    private BarDataSet mBarDataSet;

    private TextView mDateRange;
    private TextView mTotalAnswered;
    private TextView mMostAnswered;

    /**
     * Day key to answer count, with keys made by QuestionsAnsweredCountState.getFormattedDate. The
     * metrics loader replaces it whole. It starts empty, so the chart shows zeros until data
     * arrives, and missing days read as 0 through getDateQuestionCount.
     */
    private HashMap<String, Integer> mQuestionCounts = new HashMap<>();
    private int mSelectedFilterType;
    /**
     * First day of the shown range. setSelectedFilterType resets it and changeDateRange shifts it;
     * refreshChartData clones it rather than walking it.
     */
    private Calendar mCalendarRangeStart;

    private TextView mRangeTotal;

    /**
     * Appends one label and one bar for the calendar's day. The bar's x is the list size before
     * the add, so bar n and label n share an index, which the x-axis formatter relies on. The
     * day's millis are stored as entry data for the selection listener and marker. Weeks label by
     * weekday ("EEE"), months by day number. Returns the count so callers can total the range.
     */
    private int addBarEntryAsDate(@NonNull Calendar calendar, @NonNull ArrayList<BarEntry> entries, @NonNull ArrayList<String> labels, int selectedFilterType) {
        labels.add(DateFormatUtils.format(calendar, selectedFilterType == FilterType.WEEK ? "EEE" : "d"));
        String formattedDate = QuestionsAnsweredCountState.getFormattedDate(calendar);
        int numQuestions = getDateQuestionCount(formattedDate);
        entries.add(new BarEntry(entries.size(), numQuestions, calendar.getTimeInMillis()));
        return numQuestions;
    }

    /**
     * Moves the range one period back or forward. The start stays aligned because weeks move 7
     * days, months one month from day 1 and years one year from January 1; for example, a month
     * range starting on day 1 moves to day 1 of the previous month. Then it logs analytics and
     * redraws.
     */
    private void changeDateRange(boolean addRange) {
        final HashMap<String, String> properties = new HashMap<>();
        final String periodTypeKey = getString(R.string.property_period_type);
        final int direction = addRange ? 1 : -1;

        // There is no default branch, so any other type leaves the start unchanged and the
        // properties empty.
        switch (mSelectedFilterType) {
            case FilterType.WEEK:
                mCalendarRangeStart.add(Calendar.DATE, 7 * direction);
                properties.put(periodTypeKey, getString(R.string.value_week));
                break;

            case FilterType.MONTH:
                mCalendarRangeStart.add(Calendar.MONTH, direction);
                properties.put(periodTypeKey, getString(R.string.value_month));
                break;

            case FilterType.YEAR:
                mCalendarRangeStart.add(Calendar.YEAR, direction);
                properties.put(periodTypeKey, getString(R.string.value_year));
                break;
        }

        Debug.v("New range start date: %s", mCalendarRangeStart.getTime());

        Analytics.getInstance().trackEvent(addRange ? R.string.event_selected_next_time_period : R.string.event_selected_previous_time_period, properties);

        // Update chart
        refreshChartData();
    }

    /**
     * Missing keys yield null from the map; they are reported as 0 so callers can add the result
     * directly.
     */
    private int getDateQuestionCount(@NonNull String key) {
        Integer value = mQuestionCounts.get(key);

        Debug.v("Date: %s; Count: %s", key, value);

        if (value != null) {
            return value;
        }

        // If nothing is found, simply return 0
        return 0;
    }

    /**
     * Builds the fragment with its arguments. The asset goes under a literal key and the parent
     * category under ARGS_CATEGORY_INFO. A null parent is what makes onCreateView build the chart
     * section.
     */
    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                               @Nullable CategoryInfo parentCategoryInfo) {
        Debug.v(parentCategoryInfo);

        final ProgressFragment fragment = new ProgressFragment();

        final Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(ARGS_CATEGORY_INFO, parentCategoryInfo);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Rebuilds all chart data for the current filter and range, updates the range texts, scales
     * the axis, highlights today and refreshes lifetime stats. It returns early when no chart was
     * set up, as happens when a parent category was given or before onCreateView.
     */
    private void refreshChartData() {
        final BarChart chart = mBarChart;

        if (chart == null) {
            Debug.v("Chart not set up");
            return;
        }

        final ArrayList<BarEntry> barEntries = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();
        // The loops below advance this calendar day by day; cloning keeps mCalendarRangeStart at
        // the range start.
        final Calendar calendar = (Calendar) mCalendarRangeStart.clone();
        final Calendar today = Calendar.getInstance();
        String rangeUnit = null;
        String dateRange = null;
        int totalRange = 0;
        // Stays -1 when today falls outside the range, so nothing gets highlighted.
        int todayIndex = -1;

        // Temporary clear selected value
        chart.highlightValues(null);

        switch (mSelectedFilterType) {
            case FilterType.WEEK: {
                rangeUnit = getString(R.string.week).toLowerCase();
                // The text ends with " - " here; the loop appends the last day with its year on
                // the final pass.
                dateRange = DateFormatUtils.format(calendar, "MMM d - ");

                // Exactly seven bars. On i == 6 the end date is formatted before the calendar
                // advances, so it is start plus six days.
                for (int i = 0; i < 7; ++i) {
                    if (i == 7 - 1) {
                        dateRange += DateFormatUtils.format(calendar, "MMM d, yyyy");
                    }

                    // Today's index is taken before addBarEntryAsDate adds, so it equals the x of
                    // the bar about to be added.
                    if (DateUtils.isSameDay(today, calendar)) {
                        todayIndex = barEntries.size();
                    }

                    totalRange += addBarEntryAsDate(calendar, barEntries, labels, mSelectedFilterType);
                    calendar.add(Calendar.DATE, 1);
                }
                break;
            }

            case FilterType.MONTH: {
                rangeUnit = getString(R.string.month);
                dateRange = DateFormatUtils.format(calendar, "MMM yyyy");

                // The do-while adds at least one day and stops once the date wraps to the 1st,
                // giving one bar per day to the month's end (28 to 31 bars when starting on day
                // 1).
                do {
                    if (DateUtils.isSameDay(today, calendar)) {
                        todayIndex = barEntries.size();
                    }

                    totalRange += addBarEntryAsDate(calendar, barEntries, labels, mSelectedFilterType);
                    calendar.add(Calendar.DATE, 1);
                }
                while (calendar.get(Calendar.DAY_OF_MONTH) != 1);
                break;
            }


            // One bar per month. The inner loop sums each day until the date wraps to the 1st, and
            // the outer loop stops when the month wraps to January, so a start of January 1 gives
            // 12 bars.
            case FilterType.YEAR: {
                rangeUnit = getString(R.string.year);
                dateRange = DateFormatUtils.format(calendar, "yyyy");

                do {
                    labels.add(DateFormatUtils.format(calendar, "MMM"));

                    int monthSum = 0;
                    long timeInMillis = 0;

                    do {
                        if (DateUtils.isSameDay(today, calendar)) {
                            todayIndex = barEntries.size();
                        }

                        String formattedDate = QuestionsAnsweredCountState.getFormattedDate(calendar);

                        monthSum += getDateQuestionCount(formattedDate);
                        // Only the last assignment survives, so each month bar carries its final
                        // day's millis. The marker ("MMM, yyyy") and listener ("yyyy-MM") only use
                        // the month and year from it.
                        timeInMillis = calendar.getTimeInMillis();
                        calendar.add(Calendar.DATE, 1);
                    }
                    while (calendar.get(Calendar.DAY_OF_MONTH) != 1);

                    totalRange += monthSum;

                    // barEntries.size() here is the index todayIndex got in the inner loop, so
                    // today highlights its month's bar.
                    barEntries.add(new BarEntry(barEntries.size(), monthSum, timeInMillis));
                }
                while (calendar.get(Calendar.MONTH) != Calendar.JANUARY);

                break;
            }
        }

        // Update texts
        mDateRange.setText(dateRange);
        // The formatted string passes through Html.fromHtml, so markup in the resource is
        // rendered, not shown as text.
        mRangeTotal.setText(Html.fromHtml(getString(R.string.x_answered_this_y, totalRange, rangeUnit)));

        // The data set from setupChart is reused with new values; only the BarData wrapper is new
        // on each refresh.
        mBarDataSet.setValues(barEntries);
        IBarDataSet iBarDataSetArray[] = new IBarDataSet[1];
        iBarDataSetArray[0] = mBarDataSet;

        final BarData barData = new BarData(iBarDataSetArray);
        // Bars sit one x unit apart, so a width of 0.65 leaves a 0.35 gap between them.
        barData.setBarWidth(0.65f);

        YAxis axisRight = chart.getAxis(YAxis.AxisDependency.RIGHT);
        // Lines from earlier ranges are cleared, so at most one line marks the current maximum.
        axisRight.removeAllLimitLines();
        // Read after setValues, so it reflects this range; 0 means every bar is zero.
        float maxValue = mBarDataSet.getYMax();

        // With data, a line marks the peak (except in year view) and the maximum scales
        // automatically. Without data, the fixed 50 to -2 scale still shows a grid and labels.
        if (maxValue != 0) {

            if (mSelectedFilterType != FilterType.YEAR) {
                LimitLine limitLine = new LimitLine(maxValue);
                limitLine.setLineWidth(1.0f);
                limitLine.setLineColor(ContextCompat.getColor(mContext, R.color.text_secondary));
                axisRight.addLimitLine(limitLine);
            }

            axisRight.resetAxisMaximum();

        } else {
            // We want maximum label = 50
            axisRight.setAxisMaximum(50f);
            // Keep the axis minimum at -2
            axisRight.setAxisMinimum(-2f);
        }

        // Maps each x index to its label from this refresh's list; indexes past the list get an
        // empty string.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return value < labels.size() ? labels.get((int) value) : "";
            }
        });

        chart.setData(barData);

        // Runs after setData so the content rect matches the new data. The minimum equals -max *
        // padding / height; with max 20, 8 px padding and a 400 px area it is -0.4, which puts 0
        // about 8 px above the bottom.
        if (maxValue != 0) {
            final RectF contentRect = chart.getContentRect();

            // We want "0" to be a little above the chart bottom
            final float bottomPadding = getResources().getDimensionPixelSize(R.dimen.dimen_4);

            // Convert the desired padding in pixels into axis units relative to the content height
            axisRight.setAxisMinimum(-maxValue * (bottomPadding / contentRect.height()));
        }

        // Select today
        if (todayIndex != -1) {
            // Highlights today's bar in data set 0. The false argument skips the selection
            // listener, so auto-selection logs no tap event.
            chart.highlightValue(todayIndex, 0, false);
        }

        // Redraws the chart with the new data, axis limits and highlight.
        chart.invalidate();

        // Lifetime stats use the whole map, not just the shown range.
        updateLifeTimeStats();
    }

    /**
     * Sets the filter type and moves the range start to the start of the current period. A week
     * starts on the locale's first weekday in the current week, a month on day 1 and a year on
     * January 1. The time of day stays current, but only the date is used later. The today button
     * calls this with the current type to jump back to now.
     */
    private void setSelectedFilterType(int selectedFilterType) {
        mSelectedFilterType = selectedFilterType;
        mCalendarRangeStart = Calendar.getInstance();
        HashMap<String, String> properties = new HashMap<>();
        String periodTypeKey = getString(R.string.property_period_type);

        switch (mSelectedFilterType) {
            case FilterType.WEEK:
                mCalendarRangeStart.set(Calendar.DAY_OF_WEEK, mCalendarRangeStart.getFirstDayOfWeek());
                properties.put(periodTypeKey, getString(R.string.value_week));
                break;

            case FilterType.MONTH:
                mCalendarRangeStart.set(Calendar.DAY_OF_MONTH, 1);
                properties.put(periodTypeKey, getString(R.string.value_month));
                break;

            case FilterType.YEAR:
                mCalendarRangeStart.set(Calendar.DAY_OF_YEAR, 1);
                properties.put(periodTypeKey, getString(R.string.value_year));
                break;
        }

        Debug.v("Selected filter: %s; Range start date: %s", mSelectedFilterType, mCalendarRangeStart.getTime());

        Analytics.getInstance().trackEvent(R.string.event_toggled_questions_answered_time_period, properties);

        // Update chart
        refreshChartData();
    }

    /**
     * Configures the chart once after mView is inflated. The data set must be created before the
     * final setSelectedFilterType call, because that triggers the first refreshChartData, which
     * reads it.
     */
    private void setupChart() {
        final int textSecondary = ContextCompat.getColor(mContext, R.color.text_secondary);
        // Alpha out of 255: 230 is about 90% opacity for x-grid lines, and 153 is about 60% for
        // the y-grid.
        final int textSecondaryDesat = ColorUtils.setAlphaComponent(textSecondary, 230);
        final int primary = ContextCompat.getColor(mContext, R.color.primary);
        final int translucentGray = ColorUtils.setAlphaComponent(textSecondary, 153);

        final BarChart chart = mBarChart = (BarChart) mView.findViewById(R.id.stats_chart);
        chart.setFitBars(true);
        chart.setDrawValueAboveBar(false);
        // Only the right axis is shown; the data set is tied to it at the end of this method.
        chart.getAxis(YAxis.AxisDependency.LEFT).setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(true);
        // Dragging across bars does not change the selection, so only taps fire the listener
        // below.
        chart.setHighlightPerDragEnabled(false);
        chart.setMinOffset(0);
        chart.setExtraTopOffset(getResources().getDimension(R.dimen.global_padding_small));
        chart.setExtraBottomOffset(getResources().getDimension(R.dimen.global_padding_small));
        // Logs the tapped bar to analytics. Entry data is the millis stored when the bar was
        // built, unboxed by the long cast.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                String date = DateFormatUtils.format((long) e.getData(), "yyyy-MM-dd");
                Debug.v("Selected date: %s", date);

                // The date is logged before this check; the analytics part needs a context for its
                // strings and stops when there is none.
                if (mContext == null) {
                    return;
                }

                HashMap<String, String> properties = new HashMap<>();
                final String periodTypeKey = mContext.getString(R.string.property_period_type);
                final String dateKey = mContext.getString(R.string.property_date);

                switch (mSelectedFilterType) {
                    case FilterType.WEEK:
                        properties.put(periodTypeKey, mContext.getString(R.string.value_week));
                        properties.put(dateKey, date);
                        break;
                    case FilterType.MONTH:
                        properties.put(periodTypeKey, mContext.getString(R.string.value_month));
                        properties.put(dateKey, date);
                        break;
                    case FilterType.YEAR:
                        properties.put(periodTypeKey, mContext.getString(R.string.value_year));
                        // Year bars stand for months, so only "yyyy-MM" is kept.
                        properties.put(dateKey, date.substring(0, 7));
                        break;
                }

                Analytics.getInstance().trackEvent(R.string.event_tapped_time_period, properties);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // The marker shows the count and date above the selected bar, with a pole down to it. Its
        // position is kept inside the chart width.
        chart.setMarker(new MarkerView(mContext, R.layout.chart_marker_view) {
            @Override
            public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
                // The chart adds this offset to the point when drawing, so -posY always pins the
                // marker's top to the chart top. When half the width fits to the left, posX
                // becomes that half width, which centers the marker; when the right edge
                // overflows, it shifts left by the overflow. For example, width 200, chart 1000
                // and posX 950 give offset -150, which draws from 800 to 1000. When the left side
                // would overflow, posX stays unchanged and the marker starts at 0.
                float offsetPixels = getMeasuredWidth() / 2f;

                // If left side is not out
                if (!(offsetPixels > posX)) {
                    final float rightSide = (posX - offsetPixels) + getMeasuredWidth();
                    final float chartWidth = mBarChart.getWidth();

                    // If right side is out
                    if (rightSide > chartWidth) {
                        offsetPixels += rightSide - chartWidth;
                        posX = offsetPixels;
                    } else {
                        posX = offsetPixels;
                    }
                }

                return new MPPointF(-posX, -posY);
            }

            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                // Sets the text, measures the view so getOffsetForDrawingAtPoint sees the real
                // width, then adds a new pole using that offset.
                final Context context = getContext();
                final View descriptionHolder = findViewById(R.id.description_holder);
                final TextView description = (TextView) findViewById(R.id.description);
                final View markerPole = findViewById(R.id.marker_pole);
                String dateFormat = null;

                switch (mSelectedFilterType) {
                    case FilterType.WEEK:
                    case FilterType.MONTH:
                        dateFormat = DateFormatUtils.format((long) e.getData(), "MMM dd, yyyy");
                        break;
                    case FilterType.YEAR:
                        dateFormat = DateFormatUtils.format((long) e.getData(), "MMM, yyyy");
                        break;
                }

                final String questionsWithDate = context.getString(R.string.x_questions_date, (int) e.getY(), dateFormat);
                // Alpha 163 of 255, about 64% opacity.
                final int translucentColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.text_primary), 163);
                SpannableString dateToSpannable = new SpannableString(questionsWithDate);
                // Tints from the first '-' to the end, so the date part of the text is lighter
                // than the count.
                dateToSpannable.setSpan(new ForegroundColorSpan(translucentColor), questionsWithDate.indexOf('-'), questionsWithDate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                description.setText(dateToSpannable);

                // Measure the marker to get its size for correct offsets in later code
                measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                // Compute the marker offset for the highlighted point
                final MPPointF mpPointF = getOffsetForDrawingAtPoint(highlight.getDrawX(), highlight.getDrawY());

                // Remove pole when marker has changed
                if (markerPole != null) {
                    // A new pole is inflated on every refresh, so the previous one is removed to
                    // keep just one.
                    removeView(markerPole);
                }

                // Add bottom pole to pointer
                final View marker = LayoutInflater.from(context)
                        .inflate(R.layout.chart_marker_pole, this, false);
                final RelativeLayout.LayoutParams markerLayoutParams = (RelativeLayout.LayoutParams) marker.getLayoutParams();
                // The marker's top sits at the chart top, so the pole runs from below the
                // description down to the bar's top.
                markerLayoutParams.height = (int) highlight.getDrawY() - descriptionHolder.getHeight();
                // -mpPointF.x is the point's x relative to the marker's left edge in all three
                // positioning cases. Subtracting half the pole width centers the pole on the bar.
                markerLayoutParams.leftMargin = (int) -mpPointF.x - context.getResources().getDimensionPixelSize(R.dimen.global_padding_xxsmall) / 2;
                markerLayoutParams.addRule(RelativeLayout.BELOW, R.id.description_holder);
                addView(marker);

                super.refreshContent(e, highlight);
            }
        });

        // Granularity 1 keeps labels on whole indexes, which match the label list; 16 allows a
        // label for each week day and a reduced set for months.
        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMin(0.15f);
        xAxis.setGranularity(1);
        xAxis.setLabelCount(16);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(textSecondary);
        xAxis.setGridColor(textSecondaryDesat);
        xAxis.setGridLineWidth(1.0f);

        final YAxis axisRight = chart.getAxis(YAxis.AxisDependency.RIGHT);
        // Whole-number steps, since counts are integers.
        axisRight.setGranularity(1);
        axisRight.setLabelCount(7);
        axisRight.setDrawAxisLine(false);
        axisRight.setTextColor(textSecondary);
        axisRight.setGridColor(translucentGray);

        // Empty data set, filled by each refreshChartData through setValues.
        mBarDataSet = new BarDataSet(new ArrayList<BarEntry>(), "");
        mBarDataSet.setColor(primary);
        mBarDataSet.setHighLightColor(primary);
        mBarDataSet.setDrawValues(false);
        mBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        setSelectedFilterType(FilterType.WEEK);
    }

    /**
     * Sums every stored day and finds the day with the most answers. A strict > keeps the first
     * maximum met, and HashMap iteration order is unspecified. The seed entry has value 0, so an
     * empty map shows "0" with no date.
     */
    private void updateLifeTimeStats() {

        int sum = 0;
        Map.Entry<String, Integer> maxEntry = new AbstractMap.SimpleEntry<>(DateFormatUtils.format(new Date(0), "yyyy-MM-dd"), 0);

        for (Map.Entry<String, Integer> entry : mQuestionCounts.entrySet()) {
            int value = entry.getValue();

            sum += value;

            if (value > maxEntry.getValue()) {
                maxEntry = entry;
            }
        }

        CharSequence mostAnsweredText = maxEntry.getValue().toString();

        // Keys are parsed as yyyy-MM-dd. On a parse failure the trace is printed and the plain
        // count is kept.
        if (maxEntry.getValue() != 0) {
            try {
                final Date date = DateUtils.parseDate(maxEntry.getKey(), "yyyy-MM-dd");
                final String mostAnsweredDate = DateFormatUtils.format(date, "MMM d, yyyy");
                final SpannableString spannableString = new SpannableString(mostAnsweredText + "  |  " + mostAnsweredDate);
                mostAnsweredText = spannableString;
                final int subTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_10);
                // The span starts one character before the date. For "5  |  " plus an 11-character
                // date, the length is 17 and the span runs from 5 to 17, shrinking that space and
                // the date.
                spannableString.setSpan(new AbsoluteSizeSpan(subTextSize), spannableString.length() - mostAnsweredDate.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mTotalAnswered.setText(String.valueOf(sum));
        mMostAnswered.setText(mostAnsweredText);
    }

    /**
     * Filter buttons change the period; previous and next shift it. Today re-applies the current
     * type, which resets the start to the current period.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        final int id = v.getId();

        if (id == R.id.week) {
            setSelectedFilterType(FilterType.WEEK);
        } else if (id == R.id.month) {
            setSelectedFilterType(FilterType.MONTH);
        } else if (id == R.id.year) {
            setSelectedFilterType(FilterType.YEAR);
        } else if (id == R.id.btn_previous) {
            changeDateRange(false);
        } else if (id == R.id.btn_next) {
            changeDateRange(true);
        } else if (id == R.id.btn_today) {
            setSelectedFilterType(mSelectedFilterType);
        }
    }

    /**
     * Reads the parent category before onCreateView needs it. The adapter is built here so it
     * already exists when the list is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Track screen view
        Analytics.getInstance().trackEvent(R.string.event_viewed_my_progress);

        final Bundle args = getArguments();

        if (args != null) {
            mParentCategoryInfo = args.getParcelable(ARGS_CATEGORY_INFO);
        }

        mAdapter = new ProgressAdapter(mContext, mNavigationItemAsset, mFragmentManager);
    }

    /**
     * Creates the two loaders this fragment uses; other ids go to the superclass.
     */
    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_PROGRESS:
                return new CategoriesLoader(mContext, mNavigationItemAsset, null, false, "flashcard_categories");
            case LOADER_METRICS:
                return new UserMetricsLoader(mContext);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    /**
     * The metrics section comes from a ViewStub and is inflated only when there is no parent
     * category; otherwise the chart and its text fields stay null and refreshChartData returns
     * early.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_progress, container, false);

        if (mParentCategoryInfo == null) {
            final ViewStub metricsStub = (ViewStub) mView.findViewById(R.id.progress_metrics);
            final View metricsView = metricsStub.inflate();

            final RadioButton week = (RadioButton) metricsView.findViewById(R.id.week);
            // Checked to match the WEEK type that setupChart selects.
            week.setChecked(true);
            week.setOnClickListener(this);
            View month = metricsView.findViewById(R.id.month);
            month.setOnClickListener(this);
            View year = metricsView.findViewById(R.id.year);
            year.setOnClickListener(this);

            mDateRange = (TextView) metricsView.findViewById(R.id.date_range);
            mRangeTotal = (TextView) metricsView.findViewById(R.id.range_total);

            metricsView.findViewById(R.id.btn_previous).setOnClickListener(this);
            metricsView.findViewById(R.id.btn_today).setOnClickListener(this);
            metricsView.findViewById(R.id.btn_next).setOnClickListener(this);

            // Both stat holders use the same child ids, so each lookup is scoped to its holder.
            final View totalAnsweredHolder = metricsView.findViewById(R.id.total_answered_holder);
            totalAnsweredHolder.setBackgroundResource(R.drawable.bg_progress_metrics_stat_1);
            TextView totalAnsweredLabel = (TextView) totalAnsweredHolder.findViewById(R.id.label);
            totalAnsweredLabel.setText(R.string.total_questions_answered);
            final View mostAnsweredHolder = metricsView.findViewById(R.id.most_answered_holder);
            mostAnsweredHolder.setBackgroundResource(R.drawable.bg_progress_metrics_stat_2);
            TextView mostAnswered = (TextView) mostAnsweredHolder.findViewById(R.id.label);
            mostAnswered.setText(R.string.most_answered_in_one_day);

            mTotalAnswered = (TextView) totalAnsweredHolder.findViewById(R.id.total);
            mMostAnswered = (TextView) mostAnsweredHolder.findViewById(R.id.total);

            // Runs after the text fields are assigned, because setupChart triggers a refresh that
            // writes to them.
            setupChart();
        }

        setUpPerformanceSection();

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    /**
     * Stores each loader result in its field, then refreshes the matching part of the view.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v("loaderId: %d", loader.getId());

        int loaderId = loader.getId();

        switch (loaderId) {
            case LOADER_PROGRESS:
                mCategoryInfoHolder = (CategoryInfoHolder) data;
                updateView(loaderId);
                break;
            case LOADER_METRICS:
                // Replaces the whole map; the result is cast unchecked to the type
                // UserMetricsLoader supplies.
                mQuestionCounts = (HashMap<String, Integer>) data;
                updateView(loaderId);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    /**
     * Redraws both sections from the data already held, which may still be the initial empty
     * values.
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(mParentCategoryInfo != null ? mParentCategoryInfo.getName() : getString(R.string.my_progress));

        updateView(LOADER_PROGRESS);
        updateView(LOADER_METRICS);
    }

    /**
     * Loaders are started here and destroyed in onStop, so each start loads fresh data.
     */
    @Override
    public void onStart() {
        super.onStart();
        mLoaderManager.initLoader(LOADER_PROGRESS, null, this);
        mLoaderManager.initLoader(LOADER_METRICS, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mLoaderManager.destroyLoader(LOADER_PROGRESS);
        mLoaderManager.destroyLoader(LOADER_METRICS);
    }

    /**
     * Progress data updates the performance section and list; metrics data redraws the chart and
     * lifetime stats.
     */
    @Override
    public void updateView(int loaderId) {
        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_PROGRESS:
                updatePerformanceSection();

                // Progress data may not have arrived yet, so the list is updated only when it has.
                if (mAdapter != null && mCategoryInfoHolder != null) {
                    mAdapter.updateData(mCategoryInfoHolder.categoryInfoList);
                }

                break;
            case LOADER_METRICS:
                refreshChartData();
                break;
            default:
                // no-op
                break;
        }
    }
}
