package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * The days of the today widget's calendar, from today back into the past a week at a time, each
 * showing whether the daily study goal was met. The user selects a day to see its progress.
 */
public class TodayCalendarAdapter extends RecyclerView.Adapter<TodayCalendarAdapter.DayHolder> {

    public interface SelectionUpdatedCallback {
        void onSelectionUpdated(long selectedTimestamp);
    }

    private final LayoutInflater mLayoutInflater;
    private final int mGroupSize;
    private int mDayCount;
    private int mSelectedPosition;
    private HashMap<String, Integer> mQuestionsAnsweredCounts = new HashMap<>();
    private int mDailyStudyGoal;
    private SelectionUpdatedCallback mSelectionUpdatedCallback;

    /**
     * @param groupSize the number of days shown at once (a week)
     */
    public TodayCalendarAdapter(@NonNull Context context, int groupSize) {
        mLayoutInflater = LayoutInflater.from(context);
        mGroupSize = groupSize;
        mDayCount = groupSize * 2;
    }

    /**
     * @return the time of the day at the position, today being at position 0
     */
    private long getTimestamp(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -position);
        return calendar.getTimeInMillis();
    }

    private void selectPosition(int position) {
        int previousPosition = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(position);
        if (mSelectionUpdatedCallback != null) {
            mSelectionUpdatedCallback.onSelectionUpdated(getTimestamp(position));
        }
    }

    @Override
    public int getItemCount() {
        return mDayCount;
    }

    /**
     * Adds the week before the earliest day shown.
     */
    public void loadPreviousWeek() {
        Debug.v("days: %d", mDayCount);
        int start = mDayCount;
        mDayCount += mGroupSize;
        notifyItemRangeInserted(start, mGroupSize);
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        long timestamp = getTimestamp(position);
        Integer questionsAnswered = mQuestionsAnsweredCounts.get(DateFormatUtils.format(timestamp, "yyyy-MM-dd"));
        boolean goalMet = mDailyStudyGoal > 0 && questionsAnswered != null && questionsAnswered >= mDailyStudyGoal;

        holder.dayOfWeek.setText(DateFormatUtils.format(timestamp, "EEE"));
        holder.dayOfMonth.setText(DateFormatUtils.format(timestamp, "d"));
        holder.statusIcon.setImageResource(goalMet ? R.drawable.icon_radio_correct : R.drawable.icon_radio_unselected);
        holder.itemView.setSelected(position == mSelectedPosition);
        holder.itemView.setContentDescription(DateFormatUtils.format(timestamp, "yyyy-MM-dd"));
        holder.itemView.setOnClickListener(v -> selectPosition(holder.getAdapterPosition()));
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_today_calendar_day, parent, false);
        // A group of days fills the width
        if (parent.getMeasuredWidth() > 0) {
            view.getLayoutParams().width = parent.getMeasuredWidth() / mGroupSize;
        }
        return new DayHolder(view);
    }

    /**
     * Selects today again.
     */
    public void resetCalendar() {
        selectPosition(0);
    }

    public void setSelectionUpdatedCallback(@Nullable SelectionUpdatedCallback selectionUpdatedCallback) {
        mSelectionUpdatedCallback = selectionUpdatedCallback;
    }

    /**
     * @param questionsAnsweredCounts the number of questions answered by day ("yyyy-MM-dd")
     * @param dailyStudyGoal          the number of questions to answer a day, 0 when no goal is set
     */
    public void updateCalendar(@NonNull HashMap<String, Integer> questionsAnsweredCounts, int dailyStudyGoal) {
        mQuestionsAnsweredCounts = questionsAnsweredCounts;
        mDailyStudyGoal = dailyStudyGoal;
        notifyDataSetChanged();
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView dayOfWeek;
        final TextView dayOfMonth;
        final ImageView statusIcon;

        DayHolder(@NonNull View itemView) {
            super(itemView);
            dayOfWeek = itemView.findViewById(R.id.day_of_week);
            dayOfMonth = itemView.findViewById(R.id.day_of_month);
            statusIcon = itemView.findViewById(R.id.status_icon);
        }
    }
}
