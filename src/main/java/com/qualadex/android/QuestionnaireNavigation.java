package com.qualadex.android;

import androidx.annotation.Nullable;

/**
 * Navigation callbacks for screens that process questionnaire questions.
 */
public interface QuestionnaireNavigation {

    /**
     * Updates the loading UI of the screen.
     *
     * @param start True, to start loading. False, to dismiss.
     * @param type  The loading UI type.
     */
    void updateLoadingUi(boolean start, @Nullable String type);

}
