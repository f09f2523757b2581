/*
 * Declares a final class that has no members or behaviour.
 */
package com.qualadex.android.model.questionnaire;

public final class QuestionnaireHelperBeta {
}
