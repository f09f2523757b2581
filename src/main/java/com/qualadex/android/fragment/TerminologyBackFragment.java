package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.dialog.MnemonicsDialogFragment;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;

import java.util.ArrayList;

/**
 * Fragment that shows the allowed colors and mnemonics buttons.
 *
 * These are rendered in card view on the back of flash card with a card flip animation.
 */
public class TerminologyBackFragment extends BaseTerminologyFragment {
	/**
	 * Creates a new instance of this fragment.
	 *
	 * @param flashcardAsset to display on the back of the card.
	 * @param categoryAsset to display on the back of the card.
     * @return TerminologyBackFragment instance.
	 */
	public static TerminologyBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
		// Factory that packs both assets into the arguments under the same keys that
		// TerminologyFrontFragment.newInstance uses, so either side of the card can be built from
		// the same pair.
		Debug.v(flashcardAsset);

		TerminologyBackFragment fragment = new TerminologyBackFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", flashcardAsset);
		args.putParcelable("key_category", categoryAsset);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Shows mnemonics using a dialog fragment.
	 *
	 * @param mnemonics mnemonics to display.
     *
	 * @see MnemonicsDialogFragment
	 */
	private void showMnemonics(ArrayList<MnemonicAsset> mnemonics) {
		Debug.v(mnemonics);

		MnemonicsDialogFragment dialogFragment = MnemonicsDialogFragment.newInstance(mnemonics);
		// The dialog is tagged with its simple class name, so each show adds a dialog under that
		// one tag.
		dialogFragment.show(mFragmentManager, MnemonicsDialogFragment.class.getSimpleName());
	}

	@Override
	public void onClick(View view) {
		Debug.v();

		int id = view.getId();
		if (id == R.id.btn_view_mnemonics) {
			Debug.v("View mnemonics");

			showMnemonics(mFlashcardAsset.getMnemonics());
		} else if (id == R.id.btn_red) {
			Debug.v("Click Red");

			// A colour tag calls flip without animation and passes an answered status rather than
			// the unanswered one.
			flip(false, FlashcardStatus.getInstance(mContext).red);
        } else if (id == R.id.btn_yellow) {
            Debug.v("Click Yellow");

            flip(false, FlashcardStatus.getInstance(mContext).yellow);
		} else if (id == R.id.btn_green) {
			Debug.v("Click Green");

			flip(false, FlashcardStatus.getInstance(mContext).green);
		} else {
			super.onClick(view);
		}
	}

	@Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.v();

		mView = inflater.inflate(R.layout.fragment_terminology_back, container, false);
		// The camera distance is scaled by screen density so the flip looks the same on every
		// screen: 4000 at density 2.0 gives 8000. The front fragment uses the same value, so both
		// halves of the card rotate alike.
		mView.setCameraDistance(TerminologyContainerFragment.CAMERA_DISTANCE * mContext.getResources().getDisplayMetrics().density);

		mQuestionContainer = mView.findViewById(R.id.question_container);
		mQuestionView = mView.findViewById(R.id.question);
		// Only the back side sets the question text to bold.
		mQuestionView.setTextTypeFace(Typeface.BOLD);
		mAnswerView = mView.findViewById(R.id.answer);

		mQuestionContainer.setOnClickListener(this);

		// Render tag buttons
		renderTagButtons();

		// Set minimum card height
		super.setMinimumCardHeight();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.v();

		// The flashcard update renders the mnemonic button. The update with 0 matches no case in
		// this class's updateView, so only the super implementation handles it.
		updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
		updateView(0);
	}

	/**
	 * Shows the mnemonic button and sets its background: the correct drawable when activated,
	 * otherwise the incorrect one. This does nothing until the flashcard asset is set.
	 */
	public void renderMnemonicButton(boolean activated){
		Debug.v();

		if (mFlashcardAsset != null) {
			// Do not show the mnemonic button if this was explicitly requested
			boolean hideMnemonicButton = AssetHelper.loadProductVar(mContext,
					getString(R.string.practice_questions_rationale_mnemonic_button_hide), false);

			// Load mnemonics from asset
			ArrayList<MnemonicAsset> mnemonics = mFlashcardAsset.getMnemonics();

			// This method only ever makes the button visible. If the product variable hides it, or
			// there are no mnemonics, the layout's own visibility stays as it is.
			if (!hideMnemonicButton && mnemonics.size() > 0) {
				ImageView mnemonicButton = (ImageView) mView.findViewById(R.id.btn_view_mnemonics);
				mnemonicButton.setOnClickListener(this);
				mnemonicButton.setVisibility(View.VISIBLE);

				if (activated) {
					mnemonicButton.setBackgroundResource(R.drawable.btn_icon_mnemonic_correct);
				} else {
					mnemonicButton.setBackgroundResource(R.drawable.btn_icon_mnemonic_incorrect);
				}
			}
		}
	}

	@Override
	public void updateView(int loaderId) {
		super.updateView(loaderId);
		Debug.v(loaderId);

		// Only LOADER_FLASHCARD has extra work here. Every other id gets just the super update.
		switch (loaderId) {
			case FlashcardContainerFragment.LOADER_FLASHCARD:
				renderMnemonicButton(true);
				break;
		}
	}
}
