/*
 * Shows the opening page of the questionnaire: a greeting that uses the user's first name when
 * known, details text loaded through the product helper and rendered as HTML, and a begin button.
 * The button asks the callbacks to start the first question and tracks an analytics event. It is
 * held in a field so updateLoadingUi can make it unclickable while loading.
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

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionnaireWelcomeFragment extends QuestionnaireBaseFragment
{
	// View
	private Button mBeginButton;
	
	/**
	 * Create a new instance of {@link QuestionnaireWelcomeFragment}.
	 * 
	 * @param navigationItemAsset The {@link NavigationItemAsset} associated with this fragment.
	 * 
	 * @return A new instance of {@link QuestionnaireWelcomeFragment}.
	 */
	public static QuestionnaireWelcomeFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset)
	{
		Debug.v();
		
		final Bundle bundle = new Bundle();
		// The argument key matches the one the other questionnaire fragment factories use.
		bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
		
		final QuestionnaireWelcomeFragment fragment = new QuestionnaireWelcomeFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Debug.v();
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable final Bundle savedInstanceState)
	{
		Debug.v();
		
		mView = inflater.inflate(R.layout.fragment_questionnaire_welcome, parent, false);
		
		final TextView titleView = mView.findViewById(R.id.title);
		final String userFirstName = mQuestionnaire.getUserFirstName();
		// A null or empty first name gives the plain welcome; otherwise the name fills the
		// formatted welcome string.
		titleView.setText(TextUtils.isEmpty(userFirstName) ? getString(R.string.welcome) : getString(R.string.welcome_x, userFirstName));
		
		TextView detailsView = mView.findViewById(R.id.details);
		// loadProductVar receives the details resource string and the before-you-start string, and
		// its result is parsed as HTML before display.
		detailsView.setText(Html.fromHtml(AssetHelper.loadProductVar(mContext, getString(R.string.questionnaire_welcome_details), getString(R.string.before_you_start_we_have_questions))));
		
		mBeginButton = mView.findViewById(R.id.begin_button);
		mBeginButton.setSelected(true);
		mBeginButton.setOnClickListener(v -> {
			if (mQuestionnaireCallbacks != null)
			{
				// No answer is passed here, unlike the question pages, and the event is tracked
				// only when callbacks are attached.
				mQuestionnaireCallbacks.onStartNextQuestion();
				
				Analytics.getInstance().trackEvent(R.string.event_selected_begin_from_onboarding_welcome_page);
			}
		});
		
		return mView;
	}
	
	@Override
	public void updateLoadingUi(final boolean loading, @Nullable final String loadingText)
	{
		super.updateLoadingUi(loading, loadingText);
		
		// Only clickability changes, so the button keeps its look while loading; mBeginButton must
		// already be set by onCreateView.
		mBeginButton.setClickable(!loading);
	}
}
