package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * The fragment used to get the user's important dates.
 *
 * Consumer triggerable actions:
 * - User selects a graduation status
 * - User selects to enter a graduation date
 * - User selects to enter a test date
 *
 */
public class ImportantDatesFragment extends BaseFragment
{
    /** Extra int value marking that the fragment is shown as part of new user onboarding. */
    public static final int NEW_USER_ONBOARDING_SOURCE = 505;

    /** The layout holding the date input field. */
    private TextInputLayout mDateInputHolder;

    /** The input field showing the selected date. */
    private TextInputEditText mDateInput;

    /** The button to trigger a save of the selected date. */
    private Button mActionButton;

    /** The dialog with month and year picker. */
    private DatePickerDialog mDatePickerDialog;

    /** A calender instance used to hold a selected date. */
    private Calendar mCalendar;

    /** The user asset for the active user. */
    private UserAsset mUserAsset;

    /**
     * Finishes the activity when shown from a source, otherwise goes back.
     */
    private void finishActivity()
    {
        if (mNavigationItemAsset.getExtraSource() != null) {
            // User is in onboard flow
            ((BaseActivity) mContext).finish();
        } else {
            // Go back since user is in settings flow
            ((BaseActivity) mContext).onBackPressed();
        }
    }

    /**
     * Builds a new instance of this fragment and sets its arguments.
     *
     * @param navigationItemAsset A navigation item object holding info on what fragment to use.
     *
     * @return A fully-configured ImportantDatesFragment to be used to update user's important dates.
     */
    public static ImportantDatesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        ImportantDatesFragment fragment = new ImportantDatesFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opens the date input screen for the given destination and tracks the selected graduation status.
     *
     * @param navigationDestination - A navigation destination (exam_date or grad_date).
     */
    private void openDateInputScreen(@NonNull String navigationDestination)
    {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setNavigationDestination(navigationDestination);
        FragmentFactory.setFragment((BaseActivity) mContext, navigationItemAsset);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_selected_status),
                getString("exam_date".equals(navigationDestination) ? R.string.yes : R.string.no));
        Analytics.getInstance().trackEvent(R.string.event_selected_grad_status, properties);
    }

    /**
     * Saves a user's graduation date.
     *
     * @param timestamp - The user's target date of graduation.
     */
    private void saveGradDate(long timestamp)
    {
        if (mUserAsset != null) {
            mUserAsset.setExpectedGraduationDate(timestamp);
            AssetHelper.saveUser(mContext, mUserAsset);
        }

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_date), DateFormatUtils.format(timestamp, "MM/dd/yyyy"));
        Analytics.getInstance().trackEvent(R.string.event_saved_grad_date, properties);
        Analytics.getInstance().setAirshipAttribute(mContext.getString(R.string.property_graduation_date),
                DateFormatUtils.format(timestamp, "MMMM yyyy"));

        finishActivity();
    }

    /**
     * Saves a user's test date.
     *
     * @param timestamp - The user's target test date.
     */
    private void saveTestDate(long timestamp)
    {
        if (mUserAsset != null) {
            mUserAsset.setEstimatedTestDate(timestamp);
            AssetHelper.saveUser(mContext, mUserAsset);
        }

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_date), DateFormatUtils.format(timestamp, "MM/dd/yyyy"));
        Analytics.getInstance().trackEvent(R.string.event_saved_test_date, properties);
        Analytics.getInstance().setAirshipAttribute(mContext.getString(R.string.property_test_date),
                DateFormatUtils.format(timestamp, "MMMM yyyy"));

        finishActivity();
    }

    /**
     * Shows the date input layout and updates its value with the date in mCalendar.
     */
    private void setDateInput()
    {
        if (TextUtils.isEmpty(mDateInput.getText())) {
            // Remove "placeholder" style of text
            mDateInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
            mDateInput.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            mDateInputHolder.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        }

        mDateInput.setText(DateFormatUtils.format(mCalendar, "MMMM yyyy"));
        mActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Configures fragment with UI specific to setting a test date.
     */
    private void setupAsExamDate()
    {
        mDateInput.setHint(R.string.test_date);

        // Configure month/year picker
        mDatePickerDialog.setMaxDate(System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 728L)); // 2 years out

        if (mUserAsset == null || mUserAsset.getEstimatedTestDate() == 0) {
            return;
        }

        // Start out picker at saved date, on the 1st of the month
        mCalendar.setTimeInMillis(mUserAsset.getEstimatedTestDate());
        mDatePickerDialog.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
        setDateInput();
    }

    /**
     * Configures fragment with UI specific to setting a graduation date.
     */
    private void setupAsGraduationDate()
    {
        mDateInput.setHint(R.string.graduation_date);

        // Configure month/year picker
        mDatePickerDialog.setMaxDate(System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 1456L)); // 4 years out

        if (mUserAsset == null || mUserAsset.getExpectedGraduationDate() == 0) {
            // Force target to spring or fall of current year; January through May counts as spring and the rest as fall
            mCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH) > Calendar.MAY ? Calendar.DECEMBER : Calendar.MAY);
        } else {
            // Start out picker at saved date
            mCalendar.setTimeInMillis(mUserAsset.getExpectedGraduationDate());
            setDateInput();
        }

        mDatePickerDialog.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
    }

    /**
     * Prepares the two buttons used to set graduation status.
     */
    private void setupButtonOptions()
    {
        // Manually inflate the button options view.
        View buttonOptionsRootView = ((ViewStub)mView.findViewById(R.id.button_options_stub)).inflate();

        View actionButton = buttonOptionsRootView.findViewById(R.id.btn_negative);
        actionButton.setOnClickListener(this);

        actionButton = buttonOptionsRootView.findViewById(R.id.btn_positive);
        actionButton.setOnClickListener(this);
    }

    /**
     * Prepares the date related input field.
     */
    private void setupDateInput()
    {
        // Manually inflate date input view.
        mDateInputHolder = (TextInputLayout) ((ViewStub)mView.findViewById(R.id.date_input_stub)).inflate();

        mDateInput = mDateInputHolder.findViewById(R.id.date_input);
        mDateInput.setOnClickListener(this);

        mActionButton = mView.findViewById(R.id.action_button);
        mActionButton.setSelected(true);
        mActionButton.setOnClickListener(this);

        // Prepare date picker used for input field
        mDatePickerDialog = new DatePickerDialog(mContext);
        mDatePickerDialog.hideSpinnerField("day");

        // Set common settings
        mDatePickerDialog.setMinDate(System.currentTimeMillis());

        // Set submit listener
        mDatePickerDialog.setOnSubmitListener((dialog, which) -> {
            Debug.v("Selected date: Month - %s; Year - %s", mDatePickerDialog.getMonth(), mDatePickerDialog.getYear());

            mCalendar.set(mDatePickerDialog.getYear(), mDatePickerDialog.getMonth(), 1);
            setDateInput();
        });
    }

    /**
     * Prepares a welcome header for new users in our onboarding flow.
     */
    private void setupHeader()
    {
        if (mNavigationItemAsset.getExtraInt() != NEW_USER_ONBOARDING_SOURCE) {
            return;
        }

        View headerRootView = ((ViewStub) mView.findViewById(R.id.header_stub)).inflate();
        TextView titleTextView = headerRootView.findViewById(R.id.title);
        TextView subtitleTextView = headerRootView.findViewById(R.id.subtitle);
        String userFirstName = mUserAsset != null ? mUserAsset.getFirstName() : null;

        // Update title with user first name if possible
        titleTextView.setText(TextUtils.isEmpty(userFirstName) ? getString(R.string.welcome) : getString(R.string.welcome_x, userFirstName));

        subtitleTextView.setText("grad_status".equals(mNavigationItemAsset.getExtraSource()) ? R.string.answer_two_questions_to_begin_study
                : R.string.answer_one_question_to_begin_study);
    }

    /**************************************************************************************************************
     * CALLBACK METHODS
     **************************************************************************************************************/

    @Override
    public void onClick(View view)
    {
        final int id = view.getId();

        if (id == R.id.date_input) {
            // Bring up dialog for picking out date
            mDatePickerDialog.show();
        } else if (id == R.id.action_button) {
            // Save selected date and go away
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "grad_date":
                    saveGradDate(mCalendar.getTimeInMillis());
                    break;
                case "exam_date":
                    saveTestDate(mCalendar.getTimeInMillis());
                    break;
            }
        } else if (id == R.id.btn_negative) {
            // Show date input screen for entering grad date
            view.setSelected(true);
            openDateInputScreen("grad_date");
        }
        else if (id == R.id.btn_positive) {
            // Show date input screen for entering test date
            view.setSelected(true);

            // Bypass exam date screen if setting enabled
            if (AssetHelper.loadProductVar(mContext, getString(R.string.disable_test_date_screen), false)) {
                // Bounce out
                finishActivity();
            } else {
                openDateInputScreen("exam_date");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mCalendar = Calendar.getInstance();

        UserHelper.setAskedForImportantDates(mContext);

        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "grad_status":
                Analytics.getInstance().trackEvent(R.string.event_viewed_grad_status_screen);
                break;
            case "grad_date":
                Analytics.getInstance().trackEvent(R.string.event_viewed_grad_date_screen);
                break;
            case "exam_date":
                Analytics.getInstance().trackEvent(R.string.event_viewed_test_date_screen);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_important_dates_screen, container, false);

        TextView inputDescTextView = mView.findViewById(R.id.input_description);
        setupHeader();

        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "grad_status":
                inputDescTextView.setText(R.string.have_you_graduated);
                setupButtonOptions();
                break;
            case "grad_date":
                inputDescTextView.setText(R.string.when_graduate);
                setupDateInput();
                setupAsGraduationDate();
                break;
            case "exam_date":
                inputDescTextView.setText("grad_status".equals(mNavigationItemAsset.getExtraSource()) ? R.string.congrats_when_taking_exam
                        : R.string.when_taking_exam);
                setupDateInput();
                setupAsExamDate();
                break;
        }

        // Show or hide tangram graphic?
        final boolean isTangramHidden = AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false);
        if (isTangramHidden) {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            Analytics.getInstance().trackEvent(R.string.event_clicked_onboarding_grad_back);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mNavigationItemAsset.getExtraInt() != NEW_USER_ONBOARDING_SOURCE) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "grad_status":
                    setToolbarTitle(getString(R.string.your_grad_status));
                    break;
                case "grad_date":
                    setToolbarTitle(getString(R.string.your_grad_date));
                    break;
                case "exam_date":
                    setToolbarTitle(getString(R.string.your_exam_date));
                    break;
            }
        }
    }

    @Override
    public void updateView(int change) {
    }
}
