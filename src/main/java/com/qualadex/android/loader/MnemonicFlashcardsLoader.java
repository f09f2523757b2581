/*
 * Loads, off the main thread, the flashcards tied to one mnemonic that the user may study, plus a
 * study-now state for that feature. loadInBackground first reads the purchased and available
 * category ids, then walks the mnemonic's flashcards, keeping each flashcard id once and tagging a
 * card with the category that let it in. The result is cached in mMnemonicFlashcardsData, so
 * onStartLoading only forces a load while nothing has been loaded yet.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;

import java.util.ArrayList;
import java.util.List;

public class MnemonicFlashcardsLoader extends AsyncTaskLoader<MnemonicFlashcardsLoader.MnemonicFlashcardsData> {
	public static class MnemonicFlashcardsData {
		public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
		/**
		 * Stays 0 when no flashcard meets a purchased or available category, becomes 1 when at
		 * least one card meets a purchased category, and 2 when none is purchased but at least one
		 * is available; it is set only at the end of loadInBackground.
		 */
		public int studyNowState = 0;
	}

	private MnemonicAsset mMnemonicAsset;

	private MnemonicFlashcardsData mMnemonicFlashcardsData;

	public MnemonicFlashcardsLoader(@NonNull Context context, MnemonicAsset mnemonicAsset) {
		super(context);

		mMnemonicAsset = mnemonicAsset;
	}

	@Override
	protected void onStartLoading() {
		if (mMnemonicFlashcardsData == null) {
			forceLoad();
		}
	}

	@WorkerThread
	@Override
	public MnemonicFlashcardsData loadInBackground() {
		Context context = getContext();

		// Replaced on every load, so a forced reload starts from an empty list instead of
		// appending to the previous result.
		mMnemonicFlashcardsData = new MnemonicFlashcardsData();

		ArrayList<Integer> seenFlashcards = new ArrayList<>();

		List<Integer> activeCategoryIds = new ArrayList<>();
		List<Integer> availableCategoryIds = new ArrayList<>();

		// Get purchased and available category ids
		PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getPurchaseCategoryData(context);
		activeCategoryIds.addAll(purchaseOrderData.purchasedCategoryIds);
		availableCategoryIds.addAll(purchaseOrderData.availableCategoryIds);

		Debug.v("Loading flashcards for mnemonic: %s", mMnemonicAsset);
		boolean hasMnemonicFlashcardsActive = false;
		boolean hasMnemonicFlashcardsAvailable = false;

		if (mMnemonicAsset != null) {
			ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcardsForMnemonicId(
					context.getContentResolver(), mMnemonicAsset);
			for (FlashcardAsset flashcardAsset : flashcardAssets) {
				Debug.v("Flashcard (id: %s, asset: %s)", flashcardAsset.getId(), flashcardAsset);

				// Only show each flashcard _once_,
				// even if its associated to multiple categories
				if (!seenFlashcards.contains(flashcardAsset.getId())) {

					ArrayList<Integer> categoryIds = AssetHelper.loadCategoryIdsForFlashcard(
							context.getContentResolver(), flashcardAsset.getId());
					Debug.v("Category Ids: %s", categoryIds);

					// Categories are checked in the order returned, and the loop stops at the
					// first one found in either list. Example: ids [7, 3] with 7 available and 3
					// purchased stops at 7, so the card is not added even though 3 is purchased. A
					// card with no matching category is still marked as seen and is never added.
					for (int categoryId : categoryIds) {
						if (activeCategoryIds.contains(categoryId)) {
							// Set the category id and add to the list
							flashcardAsset.setCategoryId(categoryId);
							mMnemonicFlashcardsData.flashcardAssets.add(flashcardAsset);

							// Set that mnemonic flashcards are active
							hasMnemonicFlashcardsActive = true;
							break;

						} else if (availableCategoryIds.contains(categoryId)) {
							// Set that mnemonic flashcards are available
							hasMnemonicFlashcardsAvailable = true;
							break;
						}
					}

					// Add flashcard id to seen flashcards
					seenFlashcards.add(flashcardAsset.getId());
				}
			}
		}

		// Active wins over available, so one purchased card gives state 1 whatever the other cards
		// are.
		if (hasMnemonicFlashcardsActive) {
			// Set feature to active
			mMnemonicFlashcardsData.studyNowState = 1;
		} else if (hasMnemonicFlashcardsAvailable) {
			// Set feature to available
			mMnemonicFlashcardsData.studyNowState = 2;
		}

		return mMnemonicFlashcardsData;
	}
}
