/*
 * Base for the home-section loaders. loadInBackground gives each subclass's loadSectionData a
 * fresh SectionLoaderData with an empty item list, and that object, or whatever the subclass
 * returns, is delivered as the result. Every start calls forceLoad, so each start runs a new
 * background load. setupItemData is the shared helper that turns counts into a subtext such as "3
 * quizzes" or "2 free of 5 questions" on a navigation item, and it can also set the item's
 * purchased flag.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public abstract class HomeSectionBaseLoader extends AsyncTaskLoader<HomeSectionBaseLoader.SectionLoaderData> {

    /**
     * Result of one load: items is created empty by the constructor and is never null; subtext
     * stays null unless a subclass sets it.
     */
    public static class SectionLoaderData {
        public String subtext;
        public ArrayList<Asset> items;

        public SectionLoaderData() {
            items = new ArrayList<>();
        }
    }

    /**
     * The navigation item this section stands for. Subclasses read and update it, and
     * setupItemData takes its fallback wording from its destination.
     */
    protected NavigationItemAsset mNavigationItemAsset;

    HomeSectionBaseLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();
        mNavigationItemAsset = navigationItemAsset;
        Debug.v("navigationItem: %s", mNavigationItemAsset);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Chooses singular and plural words, then one of three subtext forms by comparing available
     * and paid. The return value is false only when available is 0. The fallback words come from
     * mNavigationItemAsset's destination, not from the navigationItemAsset argument.
     */
    boolean setupItemData(@NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryTypeAsset categoryTypeAsset, int total, int available, int paid, boolean isSubText, boolean isSubTextStrong, boolean isPurchasedUpdate) {
        boolean isPurchased = true;
        Context context = getContext();
        String singularText = categoryTypeAsset.getDisplayNameSingular();
        String pluralText = categoryTypeAsset.getDisplayNamePlural();
        // If either display name is empty, both are replaced, so the pair always comes from the
        // same source.
        if ((TextUtils.isEmpty(singularText) || TextUtils.isEmpty(pluralText))) { // DisplayName can be null
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "mnemonic_categories":
                case "mnemonics":
                    singularText = context.getString(R.string.mnemonic);
                    pluralText = context.getString(R.string.mnemonics);
                    break;
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                    singularText = context.getString(R.string.question);
                    pluralText = context.getString(R.string.questions);
                    break;
                case "quizzes":
                case "quiz_categories":
                case "custom_quiz":
                    singularText = context.getString(R.string.quiz);
                    pluralText = context.getString(R.string.quizzes);
                    break;
                default:
                    singularText = context.getString(R.string.item);
                    pluralText = context.getString(R.string.items);
                    break;
            }
        }
        // Nothing unlocked: the subtext shows the total, for example total 1 gives "1 <singular>",
        // and the item counts as not purchased.
        if (available == 0) {
            if (isSubText) {
                if (isSubTextStrong) {
                    // The strong variants wrap the numbers in <strong> tags; the plain variants do
                    // not.
                    navigationItemAsset.setExtraString("<strong>" + total + "</strong> " + (total == 1 ? singularText : pluralText));
                } else {
                    navigationItemAsset.setExtraString(total + " " + (total == 1 ? singularText : pluralText));
                }
            }
            isPurchased = false;
        } else if (paid == 0) {
            if (isSubText) {
                if (isSubTextStrong) {
                    navigationItemAsset.setExtraString("<strong>" + available + "</strong> " + (available == 1 ? singularText : pluralText));
                } else {
                    navigationItemAsset.setExtraString(available + " " + (available == 1 ? singularText : pluralText));
                }
            }
        } else {
            // Mixed case: the total is used as passed and is not checked against available plus
            // paid.
            if (isSubText) {
                if (isSubTextStrong) {
                    navigationItemAsset.setExtraString("<strong>" + available + "</strong> " + context.getString(R.string.free_of) + " <strong>" + total + "</strong> " + (total == 1 ? singularText : pluralText));
                } else {
                    navigationItemAsset.setExtraString(available + " " + context.getString(R.string.free_of) + " " + total + " " + (total == 1 ? singularText : pluralText));
                }
            }
        }
        // The purchased flag is written only when requested and total is above zero, so an empty
        // section keeps its previous flag.
        if (isPurchasedUpdate) {
            if (total > 0) {
                navigationItemAsset.setPurchased(isPurchased);
            }
        }
        return isPurchased;
    }

    @Override
    public SectionLoaderData loadInBackground() {
        SectionLoaderData sectionLoaderData = new SectionLoaderData();
        // The subclass may fill and return the given object or return another one; the returned
        // value is delivered.
        sectionLoaderData = loadSectionData(sectionLoaderData);
        return sectionLoaderData;
    }

    abstract SectionLoaderData loadSectionData(SectionLoaderData data);
}
