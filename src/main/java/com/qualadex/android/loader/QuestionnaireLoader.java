/*
 * Loads the questionnaire for the next screen on a background thread. The constructor reads an
 * optional questionnaire and two flags from the argument bundle. loadInBackground then either
 * reuses that questionnaire or builds a new one for the navigation item and the active user. It
 * then steps to the previous or next question through QuestionnaireHelper, and finalizes the
 * questionnaire when stepping forward leaves no question available.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.questionnaire.Questionnaire;

public class QuestionnaireLoader extends AsyncTaskLoader<Questionnaire> {

    public static final String ARGS_QUESTIONNAIRE = "args_questionnaire";
    public static final String ARGS_QUESTIONNAIRE_GO_BACK = "args_questionnaire_go_back";
    public static final String ARGS_IS_WELCOME = "args_is_welcome";

    private NavigationItemAsset mNavigationItemAsset;

    private Questionnaire mQuestionnaire;

    /**
     * True if we should load the previous question.
     */
    private boolean bGoBack;

    private boolean bIsWelcome;

    public QuestionnaireLoader(@NonNull Context context,
                               @NonNull NavigationItemAsset navigationItemAsset,
                               @Nullable Bundle args) {
        super(context);

        Debug.v("args: %s", args);

        mNavigationItemAsset = navigationItemAsset;

        // A null bundle leaves the questionnaire null and both flags false, so loadInBackground
        // builds a new questionnaire and moves forward.
        if (args != null) {
           mQuestionnaire = args.getParcelable(ARGS_QUESTIONNAIRE);
           bGoBack = args.getBoolean(ARGS_QUESTIONNAIRE_GO_BACK);
           bIsWelcome = args.getBoolean(ARGS_IS_WELCOME);
        }

        Debug.v("goBack: %b, bIsWelcome: %b, questionnaire: %s", bGoBack, bIsWelcome, mQuestionnaire);
    }

    @Override
    public Questionnaire loadInBackground() {
        Debug.v();
        Context context = getContext();

        // A new questionnaire is built only when none came in the bundle; it takes its id from the
        // navigation item's resource id and is set up from the active user's data.
        if (mQuestionnaire == null) {
            mQuestionnaire = new Questionnaire();
            mQuestionnaire.setId(mNavigationItemAsset.getResourceId());

            QuestionnaireHelper.setupQuestionnaireWithUserData(context,
                    mQuestionnaire,
                    AssetHelper.loadUser(context, UserHelper.getActiveUser(context)));
        }

        // Stepping is skipped only when the welcome flag is set and the questionnaire is still on
        // its welcome screen, so that screen is returned unchanged.
        if (!bIsWelcome || !QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            Debug.v("Loading question data..");
            if (bGoBack) {
                mQuestionnaire = QuestionnaireHelper.getPreviousQuestion(context, mQuestionnaire);
            } else {
                mQuestionnaire = QuestionnaireHelper.getNextQuestion(context, mQuestionnaire);
                
                // Finalizing runs only on the forward path, once the next step leaves no available
                // question.
                if (!QuestionnaireHelper.isQuestionAvailable(mQuestionnaire)) {
                    mQuestionnaire = QuestionnaireHelper.finalizeQuestionnaire(context, mQuestionnaire);
                }
            }
        }
        
        Debug.v("questionnaire: %s", mQuestionnaire);

        return mQuestionnaire;
    }

}
