/*
 * Runs the questionnaire as a loop over one loader id. Each load result becomes mQuestionnaire and
 * is shown as the fragment for its current question. Each answer or back step stores the response
 * on the current question and then restarts the loader with the whole questionnaire, which returns
 * the next or previous question. The fragments report back through QuestionnaireCallbacks.
 * Finishing sets RESULT_OK for the caller.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.R;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.loader.QuestionnaireLoader;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;

import java.util.ArrayList;

/**
 * The onboarding questionnaire ("questionnaire", resource id = questionnaire id): the welcome screen,
 * each question the web API sends next for the answers given, and the summary.
 */
public class QuestionnaireActivity extends BaseActivity implements QuestionnaireCallbacks, LoaderManager.LoaderCallbacks<Questionnaire> {

    private static final int LOADER_QUESTIONNAIRE = 1;

    private Questionnaire mQuestionnaire;

    @Override
    protected void hostFragment(@Nullable Bundle savedInstanceState) {
        // The first load carries only the welcome flag and no questionnaire.
        Bundle args = new Bundle();
        args.putBoolean(QuestionnaireLoader.ARGS_IS_WELCOME, true);
        // QuestionnaireLoader loads when asked to
        LoaderManager.getInstance(this).initLoader(LOADER_QUESTIONNAIRE, args, this).forceLoad();
    }

    /**
     * Sends the answer to the question shown and loads the next question.
     */
    private void answer(@Nullable JsonElement answer) {
        Debug.v(answer);
        // Until the first load finishes, mQuestionnaire is null and any answer is dropped.
        if (mQuestionnaire != null) {
            Question question = mQuestionnaire.getQuestion();
            // A null answer clears the response. Otherwise the response JSON is built with the
            // question's next-question value, as text, alongside the answer.
            question.setResponse(answer != null
                    ? QuestionnaireHelper.createResponseJsonElement(String.valueOf(question.getNextQuestion()), answer) : null);
            loadQuestion(false);
        }
    }

    @NonNull
    private Fragment createFragment(@NonNull Questionnaire questionnaire) {
        // A copy of the navigation item carries the questionnaire as its extra, so every question
        // fragment reads the same questionnaire.
        NavigationItemAsset navigationItem = new NavigationItemAsset(mNavigationItemAsset);
        navigationItem.setExtraParcelable(questionnaire);

        FlashcardAsset question = questionnaire.getQuestion().getFlashcardAsset();
        // Order matters. The welcome check comes first, then the summary when no question is
        // available or it has no flashcard. The question type is checked last, and any type other
        // than the two named falls through to the SATA fragment.
        if (QuestionnaireHelper.isWelcomeScreen(questionnaire)) {
            return QuestionnaireWelcomeFragment.newInstance(navigationItem);
        } else if (!QuestionnaireHelper.isQuestionAvailable(questionnaire) || question == null) {
            return QuestionnaireSummaryFragment.newInstance(navigationItem);
        } else if ("Date Picker".equals(question.getQuestionType())) {
            return QuestionnaireDatePickerFragment.newInstance(navigationItem);
        } else if ("Multiple Choice".equals(question.getQuestionType())) {
            return QuestionnaireQuestionMCFragment.newInstance(navigationItem);
        }
        return QuestionnaireQuestionSATAFragment.newInstance(navigationItem);
    }

    private void loadQuestion(boolean goBack) {
        // The fragment on screen shows a loading state during the reload, but only if it
        // implements QuestionnaireNavigation.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof QuestionnaireNavigation) {
            ((QuestionnaireNavigation) fragment).updateLoadingUi(true, null);
        }
        Bundle args = new Bundle();
        args.putParcelable(QuestionnaireLoader.ARGS_QUESTIONNAIRE, mQuestionnaire);
        args.putBoolean(QuestionnaireLoader.ARGS_QUESTIONNAIRE_GO_BACK, goBack);
        // restartLoader makes the new args take effect, and forceLoad is needed because this
        // loader only loads when asked.
        LoaderManager.getInstance(this).restartLoader(LOADER_QUESTIONNAIRE, args, this).forceLoad();
    }

    @Override
    public void onFinishQuestionnaire(boolean getSolution) {
        // Either value of getSolution ends the screen the same way.
        Debug.v("getSolution: %b", getSolution);
        // HomeActivity treats RESULT_OK as the questionnaire being answered.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onStartNextQuestion() {
        answer(null);
    }

    @Override
    public void onStartNextQuestion(@NonNull ArrayList<String> previousQuestionIds) {
        // The ids are added as JSON strings in list order. For example, "12" and "15" become a
        // two-element array.
        JsonArray answers = new JsonArray();
        for (String answer : previousQuestionIds) {
            answers.add(answer);
        }
        answer(answers);
    }

    @Override
    public void onStartNextQuestion(@NonNull String previousQuestionId) {
        // A single id is sent as one JSON string rather than an array.
        answer(new JsonPrimitive(previousQuestionId));
    }

    @Override
    public void onStartPreviousQuestion(boolean animated) {
        // The current questionnaire is sent back with the go-back flag, and the loader picks the
        // previous question.
        loadQuestion(true);
    }

    @NonNull
    @Override
    public Loader<Questionnaire> onCreateLoader(int id, @Nullable Bundle args) {
        // The args from initLoader or restartLoader reach the loader here: first only the welcome
        // flag, later the questionnaire and direction.
        return new QuestionnaireLoader(this, mNavigationItemAsset, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Questionnaire> loader, @Nullable Questionnaire questionnaire) {
        Debug.v(questionnaire);
        mQuestionnaire = questionnaire;
        // A null result, or one without a question, closes the screen without setting a result.
        if (questionnaire == null || questionnaire.getQuestion() == null) {
            // No user to ask
            finish();
        } else {
            showFragment(createFragment(questionnaire));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Questionnaire> loader) {
    }
}
