/*
 * Shows the closing page of the questionnaire: it records a page-view analytics event on create,
 * titles the page with the user's first name when one is known, renders the summary HTML in a web
 * view and offers a button that finishes the questionnaire. The button reports to the
 * questionnaire callbacks and tracks a second event, both only when callbacks are attached.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;

public class QuestionnaireSummaryFragment extends QuestionnaireBaseFragment
{
	/**
	 * Create a new instance of {@link QuestionnaireSummaryFragment}.
	 * 
	 * @param navigationItemAsset The {@link NavigationItemAsset} associated with this fragment.
	 * 
	 * @return A new instance of {@link QuestionnaireSummaryFragment}.
	 */
	public static QuestionnaireSummaryFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset)
	{
		Debug.v();
		
		final QuestionnaireSummaryFragment fragment = new QuestionnaireSummaryFragment();

		final Bundle bundle = new Bundle();
		bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
		
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Debug.v();
		
		// Tracked in onCreate, so it fires once per fragment creation rather than on every view
		// rebuild.
		Analytics.getInstance().trackEvent(R.string.event_viewed_onboarding_summary_page);
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable final Bundle savedInstanceState)
	{
		Debug.v();
		
		mView = inflater.inflate(R.layout.fragment_questionnaire_summary, parent, false);
		
		final TextView titleView = mView.findViewById(R.id.title);
		final String userFirstName = mQuestionnaire.getUserFirstName();
		// A null or empty first name falls back to the plain title; otherwise the name fills the
		// formatted string resource.
		titleView.setText(TextUtils.isEmpty(userFirstName) ? getString(R.string.my_story) : getString(R.string.x_story, userFirstName));
		
		final ContentWebView summary = mView.findViewById(R.id.content_web_view);
		summary.setContent(null, mQuestionnaire.getSummary());
		// Screen readers get the summary HTML converted to styled text, or no description when the
		// summary is null.
		summary.setContentDescription(mQuestionnaire.getSummary() != null ? Html.fromHtml(mQuestionnaire.getSummary()) : null);
		
		final Button beginButton = mView.findViewById(R.id.begin_button);
		beginButton.setSelected(true);
		beginButton.setOnClickListener(v -> {
			if (mQuestionnaireCallbacks != null)
			{
				// Passes true to onFinishQuestionnaire; with no callbacks attached a tap does
				// nothing and no event is tracked.
				mQuestionnaireCallbacks.onFinishQuestionnaire(true);
				Analytics.getInstance().trackEvent(R.string.event_selected_lets_go_from_onboarding_summary_page);
			}
		});
		
		return mView;
	}
}
