package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The fragment used to inform the user about benefits and details about using the Quiz Blocs as part of their
 * certification maintenance program.
 *
 * Consumer triggerable actions:
 * - User views learn more.
 *
 */
public class LearnMoreFragment extends BaseFragment
{
    /**
     * Builds a new instance of this fragment and sets its arguments.
     *
     * @param navigationItemAsset A navigation asset object holding info on what fragment to use.
     *
     * @return A fully-configured LearnMoreFragment to be used to show learn more details.
     */
    public static LearnMoreFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        LearnMoreFragment fragment = new LearnMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(args);

        return fragment;
    }

    /**************************************************************************************************************
     * CALLBACK METHODS
     **************************************************************************************************************/

    @Override
    public void onClick(View view)
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_learn_more, container, false);

        ImageView headerIconImageView = mView.findViewById(R.id.header_icon);
        Utils.setResourceDrawableFromString(mContext, headerIconImageView, "ic_certification_maintenance");

        // Prepare credit information section
        View infoLayout = mView.findViewById(R.id.questions_credits);

        ImageView iconImageView = infoLayout.findViewById(R.id.icon);
        iconImageView.setImageResource(R.drawable.icon_upgrade_checkmark_check_unfilled);

        TextView titleTextView = infoLayout.findViewById(R.id.title);
        titleTextView.setText(R.string.correct_answers_credits);

        TextView detailsTextView = infoLayout.findViewById(R.id.details);
        detailsTextView.setText(R.string.answer_correct_for_credits);

        // Prepare no rush section
        infoLayout = mView.findViewById(R.id.questions_timing);

        iconImageView = infoLayout.findViewById(R.id.icon);
        iconImageView.setImageResource(R.drawable.ic_cards);

        titleTextView = infoLayout.findViewById(R.id.title);
        titleTextView.setText(R.string.take_your_time);

        detailsTextView = infoLayout.findViewById(R.id.details);
        detailsTextView.setText(R.string.answer_questions_at_your_pace);

        // Prepare missed question section
        infoLayout = mView.findViewById(R.id.questions_missed);

        iconImageView = infoLayout.findViewById(R.id.icon);
        iconImageView.setImageResource(R.drawable.icon_incorrect);

        titleTextView = infoLayout.findViewById(R.id.title);
        titleTextView.setText(R.string.missed_question_try_again);

        detailsTextView = infoLayout.findViewById(R.id.details);
        detailsTextView.setText(R.string.missed_question_served_up_new_in_future);

        // Prepare recertify section
        infoLayout = mView.findViewById(R.id.recertify);

        iconImageView = infoLayout.findViewById(R.id.icon);
        iconImageView.setImageResource(R.drawable.ic_award_outline);

        // Resize icon
        ViewGroup.LayoutParams layoutParams = iconImageView.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dimen_40);

        titleTextView = infoLayout.findViewById(R.id.title);
        titleTextView.setText(R.string.credits_tally_renewal);

        detailsTextView = infoLayout.findViewById(R.id.details);
        detailsTextView.setText(R.string.track_progress_with_statistics);

        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int change)
    {
    }
}
