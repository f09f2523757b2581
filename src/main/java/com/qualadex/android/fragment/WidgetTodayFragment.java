/*
 * Shows a daily study-goal widget: a horizontal calendar of dates above a card comparing questions
 * answered on the selected date with the user's daily goal. The fragment arguments carry a
 * DashboardWidgetAsset, whose config string onCreate parses into DashboardWidgetConfig. Every
 * onResume restarts loader 0, which is a UserMetricsLoader. When it finishes, onLoadFinished
 * stores a map of date strings to answer counts, rereads the goal, feeds both to the calendar
 * adapter, and picks the progress card or the blank-state card. Calendar selections update the
 * shared selected timestamp and redraw the progress card once a positive goal is known.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.adapter.TodayCalendarAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.StudyGoalDialogFragment;
import com.qualadex.android.loader.UserMetricsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetConfig;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.GroupPagerSnapHelper;
import com.qualadex.android.ui.ProgressRing;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class WidgetTodayFragment extends BaseFragment {

    private static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";
    /**
     * Shared by the calendar adapter and the snap helper, so the calendar pages in groups of seven
     * dates.
     */
    private static final int CALENDAR_DATE_GROUP_SIZE = 7;

    private DashboardWidgetAsset mDashboardWidgetAsset;
    private DashboardWidgetConfig mDashboardWidgetConfig;
    private TodayCalendarAdapter mTodayCalendarAdapter;

    /**
     * Date-to-count map replaced by each load; setupProgressCard looks it up with the selected
     * date formatted as yyyy-MM-dd. It starts empty, so any lookup before the first load yields
     * zero.
     */
    private HashMap<String, Integer> mQuestionsAnsweredCounts;
    /**
     * Stays 0 until a load finishes; only a positive value shows the progress card, which also
     * keeps it nonzero where setupProgressCard divides by it.
     */
    private int mDailyStudyGoal;
    /**
     * Starts at construction time, so the card shows today until the calendar reports another
     * selection.
     */
    private long mCurrentSelectionTimestamp;

    private CardView mProgressCard;
    private ProgressRing mProgressRing;
    private TextView mProgressNumber;
    private ImageView mStatusIcon;

    private TextView mDateTitle;
    private View mResetIcon;
    private View mUnstartedIcon;
    private TextView mDetailDescription;

    /**
     * onCreate reads the asset from the arguments set here, and onCreateView calls methods on it
     * without a null check, so the fragment needs this argument.
     */
    public static WidgetTodayFragment newInstance(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        WidgetTodayFragment fragment = new WidgetTodayFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    public WidgetTodayFragment() {
        mQuestionsAnsweredCounts = new HashMap<>();
        mCurrentSelectionTimestamp = System.currentTimeMillis();
    }

    /**
     * Restarting loader 0 discards the previous result and reruns UserMetricsLoader, so
     * onLoadFinished redraws with fresh counts and a freshly read goal.
     */
    private void refreshViews() {
        mLoaderManager.restartLoader(0, null, this);
    }

    /**
     * Used when the goal is not positive: the ring is hidden, a prompt to set a goal is shown and
     * the status icon is unchecked.
     */
    private void setupBlankStateCard() {
        mUnstartedIcon.setVisibility(View.VISIBLE);
        mProgressRing.setVisibility(View.GONE);
        mDetailDescription.setText(R.string.set_your_daily_goal_now);
        setupStatusIcon(false);
        mProgressCard.setOnClickListener(v -> {
            // The goal dialog opens only when both a study goal config and the parsed widget
            // config exist; otherwise a generic error toast is shown.
            if (StudyGoalHelper.getStudyGoalConfig(mContext) != null && mDashboardWidgetConfig != null) {
                StudyGoalDialogFragment dialogFragment = StudyGoalDialogFragment.newInstance(mDashboardWidgetConfig.today_suggested_goals);
                // A non-null message on dismiss reloads, so the next onLoadFinished reads the
                // newly chosen goal.
                dialogFragment.setOnDismissListener(message -> {
                    if (message != null) {
                        refreshViews();
                    }
                });
                dialogFragment.show(mFragmentManager, StudyGoalDialogFragment.class.getSimpleName());
            } else {
                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A date with no entry in the map counts as 0 answered.
     */
    @SuppressLint("DefaultLocale")
    private void setupProgressCard() {
        String selectionDate = DateFormatUtils.format(mCurrentSelectionTimestamp, "yyyy-MM-dd");
        Integer questionsAnswered = mQuestionsAnsweredCounts.get(selectionDate);
        if (questionsAnswered == null) {
            questionsAnswered = 0;
        }

        mUnstartedIcon.setVisibility(View.GONE);
        mProgressRing.setVisibility(View.VISIBLE);
        // Percent of goal as a float, not capped: 5 answered with a goal of 20 gives 25.0, and 15
        // with a goal of 10 gives 150.0.
        float progress = questionsAnswered * 100.0F / mDailyStudyGoal;
        mProgressRing.setProgress(progress, false);
        // Pads to two digits, so 5 shows as "05" and 123 stays "123".
        mProgressNumber.setText(String.format("%02d", questionsAnswered));
        mDetailDescription.setText(getString(R.string.answer_x_questions, mDailyStudyGoal));
        setupStatusIcon(questionsAnswered >= mDailyStudyGoal);
        // Nothing happens if the config failed to parse or no quick start navigation item was
        // loaded; the cast requires the context to be an Activity.
        mProgressCard.setOnClickListener(v -> {
            NavigationItemAsset quickStartNavItem = mDashboardWidgetConfig != null ? mDashboardWidgetConfig.quickStartNavItem : null;
            if (quickStartNavItem != null) {
                FragmentFactory.setFragment((Activity) mContext, quickStartNavItem);
                Analytics.getInstance().trackEvent(R.string.event_started_practice_questions_from_today_widget);
            }
        });

        // Only today's card is enabled and raised. A disabled view does not pass clicks to its
        // listener, so past dates cannot start practice.
        if (DateUtils.isToday(mCurrentSelectionTimestamp)) {
            mProgressCard.setEnabled(true);
            mProgressCard.setCardElevation(getResources().getDimensionPixelSize(R.dimen.global_elevation));
        } else {
            mProgressCard.setEnabled(false);
            mProgressCard.setCardElevation(0);
        }
    }

    /**
     * Checked shows the correct-answer drawable untinted; unchecked shows the unselected drawable
     * tinted black.
     */
    private void setupStatusIcon(boolean isChecked) {
        if (isChecked) {
            mStatusIcon.setImageResource(R.drawable.icon_radio_correct);
            mStatusIcon.clearColorFilter();
        } else {
            mStatusIcon.setImageResource(R.drawable.icon_radio_unselected);
            mStatusIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDashboardWidgetAsset = bundle.getParcelable(ARGS_DASHBOARD_WIDGET);
        }
        // Parsing happens only for a non-empty config. If the parse succeeds but the navigation
        // lookup throws, the config stays set without a quick start item, and the exception is
        // only logged.
        if (mDashboardWidgetAsset != null && !TextUtils.isEmpty(mDashboardWidgetAsset.getConfig())) {
            try {
                mDashboardWidgetConfig = AssetFactory.createAssetFromResponse(DashboardWidgetConfig.class, mDashboardWidgetAsset.getConfig());
                mDashboardWidgetConfig.quickStartNavItem = AssetHelper.loadNavigationItem(mContext.getContentResolver(),
                        String.valueOf(mDashboardWidgetConfig.today_quick_start_nav_item_id));
            } catch (Exception e) {
                Debug.w(e);
            }
        }
        // Created here, before onCreateView attaches its selection callback and before
        // onLoadFinished can update it.
        mTodayCalendarAdapter = new TodayCalendarAdapter(mContext, CALENDAR_DATE_GROUP_SIZE);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        return new UserMetricsLoader(mContext);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_today, container, false);
        // Built as id followed by the name in parentheses; an empty name gives, for example,
        // "12()".
        mView.setContentDescription(mDashboardWidgetAsset.getId() + "(" + (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()) + ")");

        mDateTitle = mView.findViewById(R.id.date_title);
        mResetIcon = mView.findViewById(R.id.reset);
        mProgressCard = mView.findViewById(R.id.progress_card);
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mProgressNumber = mView.findViewById(R.id.progress_number);
        mUnstartedIcon = mView.findViewById(R.id.unstarted_icon);
        mDetailDescription = mView.findViewById(R.id.detail_description);
        mStatusIcon = mView.findViewById(R.id.status_icon);

        // Stores the selection first, because setupProgressCard reads it. The title becomes Today
        // or the full month name and day. The reset icon appears only away from today. The card is
        // redrawn only once a positive goal has loaded, otherwise the blank state stays.
        mTodayCalendarAdapter.setSelectionUpdatedCallback(selectedTimestamp -> {
            boolean isToday = DateUtils.isToday(selectedTimestamp);
            mCurrentSelectionTimestamp = selectedTimestamp;

            if (isToday) {
                mDateTitle.setText(R.string.today);
                mResetIcon.setVisibility(View.GONE);
            } else {
                mDateTitle.setText(DateFormatUtils.format(selectedTimestamp, "MMMM d"));
                mResetIcon.setVisibility(View.VISIBLE);
            }

            if (mDailyStudyGoal > 0) {
                setupProgressCard();
            }
        });

        // Reverse layout puts position 0 at the trailing edge; scrolling toward higher positions
        // moves back in time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, true);
        GroupPagerSnapHelper groupPagerSnapHelper = new GroupPagerSnapHelper(CALENDAR_DATE_GROUP_SIZE);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mTodayCalendarAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Starts at NO_POSITION, so the first idle state after any snap counts as an
            // adjustment.
            private int currentSnapPosition = RecyclerView.NO_POSITION;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll callback while the last item is visible, asking the adapter
                // for the previous week each time.
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int lastPosition = layoutManager.getItemCount() - 1;
                if (lastVisiblePosition == lastPosition) {
                    mTodayCalendarAdapter.loadPreviousWeek();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logs an analytics event only when scrolling settles on a different snap group
                // than last time.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int nextSnapPosition = groupPagerSnapHelper.getNextSnapPosition();
                    if (currentSnapPosition != nextSnapPosition) {
                        currentSnapPosition = nextSnapPosition;
                        Analytics.getInstance().trackEvent(R.string.event_adjusted_date_picker_in_today_widget);
                    }
                }
            }

        });
        // Attached after the adapter and scroll listener are in place; the listener reads this
        // helper's snap position.
        groupPagerSnapHelper.attachToRecyclerView(recyclerView);

        // Scrolls back to position 0, restores the Today title and resets the adapter. It does not
        // itself change the stored selection timestamp.
        mResetIcon.setOnClickListener(v -> {
            recyclerView.scrollToPosition(0);
            mDateTitle.setText(R.string.today);
            mResetIcon.setVisibility(View.GONE);
            mTodayCalendarAdapter.resetCalendar();
        });
        // Builds a navigation item on the spot with the user_account destination to open account
        // settings.
        mView.findViewById(R.id.edit).setOnClickListener(v -> {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("user_account");
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        });
        if (mDashboardWidgetConfig != null) {
            ((TextView) mView.findViewById(R.id.detail_title)).setText(mDashboardWidgetConfig.today_goal_card_title);
        }

        // The icon stays hidden unless a URL is present; Picasso then loads it into the view
        // asynchronously.
        String iconAttachmentUrl = mDashboardWidgetAsset.getIconAttachmentUrl();
        if (!TextUtils.isEmpty(iconAttachmentUrl)) {
            ImageView iconView = mView.findViewById(R.id.icon);
            iconView.setVisibility(View.VISIBLE);
            Picasso.get().load(iconAttachmentUrl).into(iconView);
        }

        return mView;
    }

    /**
     * Clicks are handled by the listeners set in onCreateView, so this does nothing.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int loaderId) {
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Unchecked cast: the loader's result is taken to be the date-to-count map.
        mQuestionsAnsweredCounts = (HashMap<String, Integer>) data;
        // Read on every load so a goal changed through the dialog takes effect.
        mDailyStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);
        mTodayCalendarAdapter.updateCalendar(mQuestionsAnsweredCounts, mDailyStudyGoal);

        if (mDailyStudyGoal > 0) {
            setupProgressCard();
        } else {
            setupBlankStateCard();
        }
    }

    @Override
    public void onResume() {
        // Reloads on each resume, so answers given elsewhere in the app appear when the user
        // returns.
        super.onResume();
        refreshViews();
    }
}
