/*
 * Caches six topic-related feature flags, read from product variables, in a process-wide singleton
 * so callers can query them without reloading. init must run before the getters return loaded
 * values; until then each returns false. destroy drops the instance, and the next getInstance call
 * creates a fresh one whose flags stay false until init runs again.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public final class TopicsMigrationHelper {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile TopicsMigrationHelper sInstance = null;

    private boolean topics_disable_mnemonics_destinations;
    private boolean topics_disable_web_pages_destinations;
    private boolean topics_disable_web_page_overlay;
    private boolean topics_disable_exam_strategies_destinations;
    private boolean topics_disable_study_strategies_destinations;
    private boolean topics_disable_mnemonic_flashcard_associations;

    private TopicsMigrationHelper() {
        Debug.v();
    }

    public static void destroy() {
        Debug.v();
        sInstance = null;
    }

    public static TopicsMigrationHelper getInstance() {
        Debug.v();

        if (sInstance == null) {
            synchronized (TopicsMigrationHelper.class) {
                if (sInstance == null) {
                    sInstance = new TopicsMigrationHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * Reads one boolean product variable named by the string resource, passing false as the
     * default, and logs the name with its value.
     */
    private boolean initVar(@NonNull Context context, @StringRes int resId) {
        String productVar = context.getString(resId);
        boolean productVarValue = AssetHelper.loadProductVar(context, productVar, false);
        Debug.v("%s: %b", productVar, productVarValue);
        return productVarValue;
    }

    /**
     * Calling init again reloads all six flags. The context is used only for these reads and is
     * not kept.
     */
    public void init(@NonNull Context context) {
        Debug.v();
        context = context.getApplicationContext();

        topics_disable_mnemonics_destinations = initVar(context, R.string.topics_disable_mnemonics_destinations);
        topics_disable_web_pages_destinations = initVar(context, R.string.topics_disable_web_pages_destinations);
        topics_disable_web_page_overlay = initVar(context, R.string.topics_disable_web_page_overlay);
        topics_disable_exam_strategies_destinations = initVar(context, R.string.topics_disable_exam_strategies_destinations);
        topics_disable_study_strategies_destinations = initVar(context, R.string.topics_disable_study_strategies_destinations);
        topics_disable_mnemonic_flashcard_associations = initVar(context, R.string.topics_disable_mnemonic_flashcard_associations);
    }

    public boolean isTopicsDisableExamStrategiesDestinations() {
        return topics_disable_exam_strategies_destinations;
    }
    
    public boolean isTopicsDisableMnemonicFlashcardAssociations() {
        return topics_disable_mnemonic_flashcard_associations;
    }

    public boolean isTopicsDisableMnemonicsDestinations() {
        return topics_disable_mnemonics_destinations;
    }

    public boolean isTopicsDisableStudyStrategiesDestinations() {
        return topics_disable_study_strategies_destinations;
    }

    public boolean isTopicsDisableWebPageOverlay() {
        return topics_disable_web_page_overlay;
    }

    public boolean isTopicsDisableWebPagesDestinations() {
        return topics_disable_web_pages_destinations;
    }
}
