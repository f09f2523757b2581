/*
 * Shows a multiple-choice question where one tap on an answer toggles its selected look and at
 * once reports that answer's tag to the questionnaire callbacks to move on.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionnaireQuestionMCFragment extends QuestionnaireQuestionBaseFragment
{
	/**
	 * Create a new instance of {@link QuestionnaireQuestionMCFragment}.
	 *
	 * @param navigationItemAsset The {@link NavigationItemAsset} associated with this fragment.
	 *
	 * @return A new instance of {@link QuestionnaireQuestionMCFragment}.
	 */
	public static QuestionnaireQuestionMCFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset)
	{
		Debug.v();
		
		final QuestionnaireQuestionMCFragment fragment = new QuestionnaireQuestionMCFragment();
		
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
	}
	
	@Override
	void additionalSetup()
	{
		for (final Button answerButton : mAnswerButtons)
		{
			answerButton.setOnClickListener(v -> {
				answerButton.setSelected(!answerButton.isSelected());
				
				if (mQuestionnaireCallbacks != null)
				{
					// Only this button's tag is sent, as a single string; no other selection is
					// gathered.
					mQuestionnaireCallbacks.onStartNextQuestion(answerButton.getTag().toString());
				}
			});
		}
	}
	
	@Override
	float getAnswerWidthFraction()
	{
		// Called only while building buttons for a non-null asset; with 3 answers each takes 0.90
		// (one per row), with 2 each takes 0.45 (side by side).
		return mFlashcardAsset.getAnswers().size() > 2 ? 0.90f : 0.45f;
	}
	
	@Override
	int getContentView()
	{
		return R.layout.fragment_questionnaire_question_mc;
	}
}
