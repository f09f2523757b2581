/*
 * Builds the shared screen for a questionnaire question: onCreate takes the flashcard asset from
 * the current question, and onCreateView inflates the subclass layout, shows the question in bold
 * and fills a flexbox with one button per answer. Subclasses supply the layout and the answer
 * width, and wire listeners in additionalSetup. Subclass click handlers read mAnswerButtons, and
 * updateLoadingUi uses it to block taps.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

public abstract class QuestionnaireQuestionBaseFragment extends QuestionnaireBaseFragment
{
	// Views
	ArrayList<Button> mAnswerButtons = new ArrayList<>();
	
	// Data
	FlashcardAsset mFlashcardAsset;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// With no current question the asset stays null, so onCreateView returns the bare layout
		// with no buttons and never calls additionalSetup.
		if (mQuestionnaire.getQuestion() != null)
		{
			mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable final Bundle savedInstanceState)
	{
		Debug.v();
		
		mView = inflater.inflate(getContentView(), parent, false);
		
		if (mFlashcardAsset != null)
		{
			final ContentSmartView questionView = mView.findViewById(R.id.question);
			questionView.setTextTypeFace(Typeface.BOLD);
			questionView.setContent(null, mFlashcardAsset.getQuestion());
			
			final ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
			
			final FlexboxLayout answersLayout = mView.findViewById(R.id.answers);
			// Clearing both the layout and the list stops a recreated view from showing or
			// tracking buttons from an earlier onCreateView.
			answersLayout.removeAllViews();
			
			mAnswerButtons.clear();
			
			for (final AnswerAsset asset : answers)
			{
				final Button answerButton = (Button)inflater.inflate(R.layout.questionnaire_button, answersLayout, false);
				((FlexboxLayout.LayoutParams)answerButton.getLayoutParams()).setFlexBasisPercent(getAnswerWidthFraction());
				// The tag keeps the raw answer text, HTML included, and is what click handlers
				// report, not the rendered label.
				answerButton.setTag(asset.getText());
				answerButton.setText(Html.fromHtml(asset.getText()));
				answersLayout.addView(answerButton);
				
				mAnswerButtons.add(answerButton);
			}
			
			// Runs only after every answer button is in mAnswerButtons.
			additionalSetup();
		}
		
		return mView;
	}
	
	/**
	 * @return The layout resource ID for this fragment.
	 */
	abstract int getContentView();
	
	/**
	 * Do any fragment-specific additional setup here.
	 */
	void additionalSetup() {}
	
	/**
	 * @return The fraction of the parent width to use for answer choices in this fragment variant.
	 */
	abstract float getAnswerWidthFraction();
	
	@Override
	public void updateLoadingUi(final boolean loading, @Nullable final String loadingText)
	{
		super.updateLoadingUi(loading, loadingText);
		
		for (final Button answerButton : mAnswerButtons)
		{
			answerButton.setClickable(!loading);
		}
	}
}
