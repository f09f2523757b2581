/*
 * Shared lifecycle for questionnaire fragments: onAttach keeps the host as the callbacks target if
 * it implements QuestionnaireCallbacks, and onCreate reads the questionnaire from the navigation
 * item's extra parcelable; the click, loading and view-update hooks only log, so subclasses
 * override what they need.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.model.questionnaire.Questionnaire;

/**
 * Base fragment for questionnaire fragments to extend.
 */
public abstract class QuestionnaireBaseFragment extends BaseFragment implements QuestionnaireNavigation {
    /**
     * Stays null when the host context does not implement QuestionnaireCallbacks, so callers must
     * check it before use.
     */
    @Nullable
    QuestionnaireCallbacks mQuestionnaireCallbacks;

    Questionnaire mQuestionnaire;

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        Debug.v();
        if (activity instanceof QuestionnaireCallbacks) {
            mQuestionnaireCallbacks = (QuestionnaireCallbacks) activity;
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // No-op.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The cast throws ClassCastException if the extra parcelable is some other type; a null
        // extra leaves the field null.
        mQuestionnaire = (Questionnaire) mNavigationItemAsset.getExtraParcelable();
        Debug.v("questionnaire: %s", mQuestionnaire);
    }

    @Override
    public void updateLoadingUi(boolean loading, @Nullable String message) {
        Debug.v("loading: %b, error: %s", loading, message);
    }

    @Override
    public void updateView(int loader) {
        Debug.v();
    }
}
