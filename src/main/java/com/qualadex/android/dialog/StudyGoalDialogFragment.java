/*
 * Shows a dialog of study goal options and saves the one the user picks. newInstance puts the
 * options into the fragment arguments, onCreate reads them back, and onCreateDialog builds one
 * tappable item per option inside the holder. Each item is tagged with its StudyGoalOption and
 * keeps its own selected state, and a tap on an item makes it the single selected one. On save,
 * onClick reads the tag of the selected item, stores that goal through StudyGoalHelper and
 * dismisses with a success result.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.model.StudyGoalOption;

import java.util.ArrayList;

public class StudyGoalDialogFragment extends SuperDialogFragment implements
        View.OnClickListener {

    /**
     * Key under which newInstance stores the options and onCreate reads them back.
     */
    private static final String ARGS_STUDY_GOAL_OPTIONS = "args_study_goal_options";
    private static final String RESULT_SUCCESS = "success";
    /**
     * Starts empty, so when no arguments were set onCreateDialog builds no option items.
     */
    private ArrayList<StudyGoalOption> mStudyGoalOptions = new ArrayList<>();
    private FlexboxLayout mStudyGoalOptionsHolder;

    /**
     * Returns a fresh list of the holder's current children, so callers can loop over it while
     * changing the children's selected state.
     */
    private ArrayList<View> getStudyGoalOptionViews() {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0, count = mStudyGoalOptionsHolder.getChildCount(); i < count; i++) {
            View child = mStudyGoalOptionsHolder.getChildAt(i);
            views.add(child);
        }
        return views;
    }

    public static StudyGoalDialogFragment newInstance(@NonNull ArrayList<StudyGoalOption> studyGoals) {
        // Store the values the caller provided into a bundle.
        // The bundle is then saved by the Android base SDK in the event of process death.
        // This bundle is then handed back to us so that we can pull out the
        // values we need to recreate the state.
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS, studyGoals);

        StudyGoalDialogFragment fragment = new StudyGoalDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.save) {
            for (View child : getStudyGoalOptionViews()) {
                // The item click listener keeps at most one item selected, so at most one goal is
                // written. If none is selected, nothing is saved but the dialog still dismisses
                // with the success result.
                if (child.isSelected()) {
                    // The tag was set to the option when the item was built in onCreateDialog.
                    StudyGoalOption studyGoalOption = (StudyGoalOption) child.getTag();
                    StudyGoalHelper.setUserStudyGoal(mContext, studyGoalOption.goal, mContext.getString(R.string.value_today_widget));
                }
            }

            // Dismiss passing a success result in case we have a
            // dismiss listener that needs to know that a study goal was saved.
            dismissWithResult(RESULT_SUCCESS);

        } else if (id == R.id.btn_close
                || id == R.id.later) {
            // Close and later dismiss without a result, and allowing state loss lets this work
            // even after the host state was saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Arguments survive fragment recreation, so the options are available again here after
            // process death.
            mStudyGoalOptions = args.getParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Build out the dialog view.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.HLT_NoActionBar);
        // Inflated without a parent because the AlertDialog hosts it through setView below.
        mDialogLayout = inflater.inflate(R.layout.fragment_study_goal_options, null);

        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mDialogLayout.findViewById(R.id.later).setOnClickListener(this);

        View save = mDialogLayout.findViewById(R.id.save);
        save.setOnClickListener(this);

        mStudyGoalOptionsHolder = mDialogLayout.findViewById(R.id.study_goal_options_holder);
        final TextView timeEstimate = mDialogLayout.findViewById(R.id.time_estimate);

        for (StudyGoalOption option : mStudyGoalOptions) {
            // attachToRoot is false so the holder's layout params are applied while addView below
            // does the actual adding.
            ViewGroup studyGoalItem = (ViewGroup) inflater.inflate(R.layout.study_goal_option, mStudyGoalOptionsHolder, false);
            studyGoalItem.setTag(option);
            // Clears every item, then selects this one, enables save and shows this option's time
            // estimate.
            studyGoalItem.setOnClickListener((viewClicked) -> {
                for (View child : getStudyGoalOptionViews()) {
                    child.setSelected(false);
                }
                studyGoalItem.setSelected(true);
                save.setEnabled(true);
                timeEstimate.setText(option.time_estimate);
            });

            TextView studyGoalOptionNumber = studyGoalItem.findViewById(R.id.study_goal_option_number);
            studyGoalOptionNumber.setText(String.valueOf(option.goal));

            mStudyGoalOptionsHolder.addView(studyGoalItem);
        }

        builder.setView(mDialogLayout);
        Dialog dialog = builder.create();

        Window window = dialog.getWindow();

        if (window != null) {
            // Gives the dialog window a semi-transparent black background in place of the default.
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.black_90_transparent)));
        }

        return dialog;
    }
}
