/*
 * Shows a select-all-that-apply question: taps toggle each answer's selected state, and a separate
 * next button sends the tags of every selected answer as a list. The next button is enabled and
 * fully opaque only while at least one answer is selected, and stays disabled during loading.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class QuestionnaireQuestionSATAFragment extends QuestionnaireQuestionBaseFragment
{
	// Views
	private View nextButton;
	
	/**
	 * Returns true at the first selected answer button; an empty button list gives false.
	 */
	private boolean isNextButtonEnabled()
	{
		for (final Button answerButton : mAnswerButtons)
		{
			if (answerButton.isSelected())
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Create a new instance of {@link QuestionnaireQuestionSATAFragment}.
	 *
	 * @param navigationItemAsset The {@link NavigationItemAsset} associated with this fragment.
	 *
	 * @return A new instance of {@link QuestionnaireQuestionSATAFragment}.
	 */
	public static QuestionnaireQuestionSATAFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset)
	{
		Debug.v();
		
		final QuestionnaireQuestionSATAFragment fragment = new QuestionnaireQuestionSATAFragment();
		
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
		nextButton = mView.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(v -> {
			if (mQuestionnaireCallbacks != null)
			{
				final ArrayList<String> selectedAnswers = new ArrayList<>();
				
				for (final Button answerButton : mAnswerButtons)
				{
					if (answerButton.isSelected())
					{
						// Tags are gathered in button order, which follows the asset's answer
						// order.
						selectedAnswers.add(answerButton.getTag().toString());
					}
				}
				
				mQuestionnaireCallbacks.onStartNextQuestion(selectedAnswers);
			}
		});
		
		for (final Button answerButton : mAnswerButtons)
		{
			answerButton.setOnClickListener(v -> {
				answerButton.setSelected(!answerButton.isSelected());
				
				final boolean nextButtonEnabled = isNextButtonEnabled();
				nextButton.setEnabled(nextButtonEnabled);
				// Deselecting the last chosen answer, for example, disables the button and fades
				// it to 0.30 alpha.
				nextButton.setAlpha(nextButtonEnabled ? 1.0f : 0.30f);
			});
		}
	}
	
	@Override
	float getAnswerWidthFraction()
	{
		return 0.45f;
	}
	
	@Override
	int getContentView()
	{
		return R.layout.fragment_questionnaire_question_sata;
	}
	
	@Override
	public void updateLoadingUi(final boolean loading, @Nullable final String loadingText)
	{
		super.updateLoadingUi(loading, loadingText);
		
		// Re-checks the selection so that when loading ends the button returns to what the answer
		// taps set; the alpha is left as the last tap set it.
		nextButton.setEnabled(!loading && isNextButtonEnabled());
	}
}
