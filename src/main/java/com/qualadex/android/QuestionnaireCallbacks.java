/*
 * Declares callbacks for moving forward or back between questions, optionally with earlier
 * question IDs, and for finishing a questionnaire.
 */
package com.qualadex.android;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public interface QuestionnaireCallbacks {
    void onStartNextQuestion();
    void onStartNextQuestion(@NonNull ArrayList<String> previousQuestionIds);
    void onStartNextQuestion(@NonNull String previousQuestionId);
    void onStartPreviousQuestion(boolean animated);
    void onFinishQuestionnaire(boolean getSolution);
}
