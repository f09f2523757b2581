package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Fragment that shows the question.
 *
 * This is rendered in card view on the front of flash card.
 */
public class TerminologyFrontFragment extends BaseTerminologyFragment {
	/**
	 * Creates a new instance of this fragment.
	 *
	 * @param flashcardAsset a flash card to display on the front of the card.
	 * @param categoryAsset a category of the card.
     * @return TerminologyFrontFragment instance.
	 */
	public static TerminologyFrontFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
		// Uses the same argument keys as TerminologyBackFragment so the base class can read either
		// side.
		Debug.v(flashcardAsset);

		TerminologyFrontFragment fragment = new TerminologyFrontFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        fragment.setArguments(args);

		return fragment;
    }

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.v();

		mView = inflater.inflate(R.layout.fragment_terminology_front, container, false);
		// Same density-scaled camera distance as the back fragment, so both halves rotate alike
		// during the flip.
		mView.setCameraDistance(TerminologyContainerFragment.CAMERA_DISTANCE * mContext.getResources().getDisplayMetrics().density);

		mQuestionContainer = mView.findViewById(R.id.question_container);
		mQuestionView = mView.findViewById(R.id.question);

		mQuestionContainer.setOnClickListener(this);

		// Do not render tag buttons on the front

		// Set minimum card height
		super.setMinimumCardHeight();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.v();

		// The front requests only the flashcard update. The back also requests the update with 0
		// and renders its mnemonic button.
		updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
	}

	@Override
	public void updateView(int loaderId) {
		super.updateView(loaderId);
		Debug.v(loaderId);
	}
}
