/*
 * Loads, on a background thread, a summary of the category the user can resume, made of a
 * breadcrumb title, a locked flag from purchase data, flashcard counts by status marker and by
 * answer, and a shuffled list of the cards not yet answered. Each start of the loader forces a
 * fresh load. If no resume category is found, a ResumeData with a null title, zero counts and an
 * empty list is returned.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class ResumeLoader extends AsyncTaskLoader<ResumeLoader.ResumeData> {

    /**
     * Result filled by loadInBackground; every counter starts at zero and flashcardAssets collects
     * only unanswered cards.
     */
    public static class ResumeData {

        public String title;

        public int total;

        public int totalAnswered;

        /**
         * The green, yellow and red counts are kept apart from answered state, so a card whose
         * status matches no marker adds to none of them, and green + yellow + red can be less than
         * total.
         */
        public int green;

        public int yellow;

        public int red;

        public int correct;

        public int incorrect;

        public boolean locked;

        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        public CategoryAsset categoryAsset;

        @NonNull
        @Override
        public String toString() {
            return "total: " + total + ", totalAnswered: " + totalAnswered + ", green: " + green + ", " +
                    "yellow: " + yellow + ", red: " + red + ", correct: " + correct + ", " +
                    "incorrect: " + incorrect;
        }
    }

    /**
     * The args bundle is only logged and does not change what is loaded.
     */
    public ResumeLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        Debug.v();

        // A load is forced on every start, so a restart reloads rather than reusing an earlier
        // result.
        forceLoad();
    }

    @Override
    public ResumeData loadInBackground() {
        Debug.v();

        ResumeData resumeData = new ResumeData();
        Context context = getContext();
        resumeData.categoryAsset = AssetHelper.loadCategoryResume(context);

        Debug.v("categoryAsset: %s", resumeData.categoryAsset);

        if (resumeData.categoryAsset != null) {

            // Build full category name.
            StringBuilder title = new StringBuilder(resumeData.categoryAsset.getName());
            CategoryAsset categoryAsset = resumeData.categoryAsset;
            // Prepends each ancestor's name until a parent id of 0, e.g. "Verbs" under "Spanish"
            // (parent 0) gives "Spanish > Verbs"; a missing parent stops the walk and keeps the
            // partial title.
            while (categoryAsset.getParentCategoryId() != 0) {
                categoryAsset = AssetHelper.loadCategory(context.getContentResolver(),
                        categoryAsset.getParentCategoryId(),
                        false,
                        false);
                if (categoryAsset != null) {
                    title.insert(0, categoryAsset.getName() + " > ");
                } else {
                    break;
                }
            }
            resumeData.title = title.toString();

            PurchaseOrderHelper.Data purchaseCategoryData = PurchaseOrderHelper.getPurchaseCategoryData(context);
            Set<Integer> purchasedCategoryIds = purchaseCategoryData.purchasedCategoryIds;
            // Locked when this category's id is absent from the purchased set.
            resumeData.locked = !purchasedCategoryIds.contains(resumeData.categoryAsset.getId());

            // Loop flashcards to load the current stats by marker types and leftovers.
            FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
            for (FlashcardAsset flashcardAsset : AssetHelper.loadFlashcards(context, resumeData.categoryAsset.getId(), true)) {
                FlashcardState flashcardState = flashcardAsset.getFlashcardState();

                boolean bAnswered = false;
                if (flashcardState != null) {
                    int flashcardStatusId = flashcardState.getFlashcardStatusId();
                    if (flashcardStatus.green == flashcardStatusId) {
                        resumeData.green++;
                    } else if (flashcardStatus.yellow == flashcardStatusId) {
                        resumeData.yellow++;
                    } else if (flashcardStatus.red == flashcardStatusId) {
                        resumeData.red++;
                    }

                    // A null correct value means the card has not been answered; true or false
                    // counts it as answered.
                    if (flashcardState.getCorrect() != null) {
                        bAnswered = true;

                        if (flashcardState.getCorrect()) {
                            resumeData.correct++;
                        } else {
                            resumeData.incorrect++;
                        }
                    }
                }

                resumeData.total++;

                // Answered cards are only counted; unanswered ones go into the study list.
                if (bAnswered) {
                    resumeData.totalAnswered++;
                } else {
                    resumeData.flashcardAssets.add(flashcardAsset);
                }
            }

            // The unanswered cards come back in a new random order on each load.
            Collections.shuffle(resumeData.flashcardAssets);
        }

        Debug.v("resumeData: %s", resumeData);

        return resumeData;
    }

}
