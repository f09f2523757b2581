package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.model.questionnaire.QuestionnaireUserState;
import com.qualadex.android.model.questionnaire.State;
import com.qualadex.android.model.user.BaseSerializer;
import com.qualadex.android.model.user.UserClassification;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;
import com.localytics.androidx.Localytics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Provides helper methods for the Onboarding Questionnaire screens.
 */
public class QuestionnaireHelper {

    private static final String QUESTIONNAIRES_ENDPOINT = "/questionnaires";
    /**
     * The arguments are questionnaire id, user id and hlt user id. getQuestionnaireUserState
     * passes the same id for the last two.
     */
    private static final String QUESTIONNAIRE_STATES_ENDPOINT = "/questionnaire/%1$s/questionnaire_user_states?user_id=%2$s&hlt_user_id=%3$s";
    /**
     * This is a regex, because it is used with replaceAll. The escaped braces match the literal
     * text {answer}.
     */
    private static final String QUESTIONNAIRE_ANSWER_PLACEHOLDER = "\\{answer\\}";

    /**
     * Replaces the placeholder in {@code rationale} with {@code jsonAnswer}
     * and then appends the result to {@code builder}.
     *
     * @param builder    The builder to be appended to.
     * @param rationale  The question rationale to be formatted.
     * @param jsonAnswer The user answer to include in the {@code rationale}.
     */
    private static void createFormattedAnswerLine(@NonNull StringBuilder builder, @NonNull String rationale, @NonNull String jsonAnswer) {
        // quoteReplacement keeps '$' and '\' in the answer literal instead of treating them as
        // group references. Every placeholder in the rationale is replaced.
        builder.append(rationale.replaceAll(QUESTIONNAIRE_ANSWER_PLACEHOLDER, Matcher.quoteReplacement(jsonAnswer)));
    }

    /**
     * Creates a single {@link JsonElement} from {@code key} and {@code jsonAnswer}.
     *
     * @param key        The JSON element key.
     * @param jsonAnswer The JSON element value.
     * @return The JSON element representing the data passed.
     */
    @NonNull
    public static JsonElement createResponseJsonElement(@NonNull String key, @Nullable JsonElement jsonAnswer) {
        JsonObject jsonObject = new JsonObject();
        // Gson stores a null value as JsonNull, so the key is always present.
        jsonObject.add(key, jsonAnswer);
        return jsonObject;
    }

    /**
     * Generates a summary of the questionnaire results. Returned {@link String}
     * represents the questionnaire user details and user responses.
     *
     * @param context                The current context.
     * @param questionnaireUserState The questionnaire user state.
     * @return The questionnaire result summary.
     */
    @NonNull
    @WorkerThread
    private static String createQuestionnaireSummary(@NonNull Context context, @NonNull QuestionnaireUserState questionnaireUserState) {

        Debug.v("questionnaireUserState: %s", questionnaireUserState);

        StringBuilder summaryBuilder = new StringBuilder();

        ArrayList<State> states = questionnaireUserState.getState();
        if (states != null) {
            for (State state : states) {
                Debug.v("state: %s", state);
                int questionId = state.getQuestionId();
                // States whose flashcard cannot be loaded add nothing to the summary.
                FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, questionId, 0, false, false, false);
                if (flashcardAsset != null) {
                    ArrayList<String> responses = QuestionnaireHelper.getResponses(state.getResponse());
                    Debug.v("responses: %s", responses);
                    String rationale = flashcardAsset.getRationale();
                    if (!TextUtils.isEmpty(rationale)) {
                        // The question rationale receives all responses joined by commas. For
                        // example, ["Red", "Blue"] becomes "Red,Blue", and date formatting is
                        // attempted on that joined text.
                        createFormattedAnswerLine(summaryBuilder, rationale, formatDateResponse(flashcardAsset, TextUtils.join(",", responses)));
                    }
                    ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();
                    // Each response adds one line per answer whose text matches it
                    // case-insensitively and that has a rationale. Lines are appended with no
                    // separator, so any spacing must come from the rationale text.
                    for (String response : responses) {
                        Debug.v("response: %s", response);
                        for (AnswerAsset answer : answers) {
                            String answerRationale = answer.getRawRationale();
                            String answerText = answer.getText();
                            if (!TextUtils.isEmpty(answerRationale)
                                    && !TextUtils.isEmpty(answerText)
                                    && answerText.equalsIgnoreCase(response)) {
                                createFormattedAnswerLine(summaryBuilder, answerRationale, formatDateResponse(flashcardAsset, response));
                            }
                        }
                    }
                }
            }
        }

        String summary = summaryBuilder.toString();
        Debug.v("summary: %s", summary);

        return summary;
    }

    /**
     * Updates the user profile and creates a purchase receipt
     * for state information captured from the questionnaire.
     *
     * @param context       The current context.
     * @param questionnaire The onboarding questionnaire.
     * @return The updated questionnaire.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire finalizeQuestionnaire(@NonNull Context context, @NonNull Questionnaire questionnaire) {

        Debug.v();

        String oldUserClassification = null;
        String newUserClassification;
        Response response;

        Question question = questionnaire.getQuestion();

        // Get the user classification.
        newUserClassification = question.getClassification();
        Debug.v("classification: %s", newUserClassification);

        // Retrieve the user.
        UserAsset userAsset = AssetHelper.loadUser(context, question.getHltUserId());
        Debug.v("userAsset: %s", userAsset);

        // The PUT and the analytics updates run only when the questionnaire produced a
        // classification. The receipt, transition and summary steps below run either way.
        if (!TextUtils.isEmpty(newUserClassification)) {

            // Update the user asset with the user classification.
            BaseSerializer baseSerializer = new UserClassification(newUserClassification);
            Debug.v("userClassification: %s", baseSerializer.toString());

            NetworkClient.Builder builder = new NetworkClient.Builder(context);
            response = builder.setMethod(NetworkClient.Method.PUT)
                    .setRequestBody(baseSerializer.toString())
                    .setUserAsset(userAsset)
                    .setUrl("https://web-service.example/api/v3/" + UserAsset.class.getAnnotation(Api.class).path())
                    .buildAndRunSynchronously();

            Debug.v("response: %s", response);

            // Localytics is only written to after it is initialized, while the Airship attribute
            // is always set.
            if (Analytics.getInstance().isLocalyticsInitialized()) {
                Localytics.setCustomDimension(Analytics.LocalyticsCustomDimensions.USER_CLASSIFICATION, newUserClassification);
            }
            Analytics.getInstance().setAirshipAttribute(context.getString(R.string.property_user_classification), newUserClassification);
        }

        if (userAsset != null) {

            // Redownload the user profile info from the api.
            oldUserClassification = userAsset.getClassification();
            Debug.v("Re-downloading user data from the api");
            // User and profile data are re-downloaded before the free purchase order is looked up
            // below.
            SyncUtils.downloadStates(context, userAsset, UserAsset.class);
            SyncUtils.downloadStates(context, userAsset, UserProfileState.class);
        }

        // Try to find the users existing purchase order with the classification.
        Debug.v("Creating purchase receipt for the user");
        PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrderFree(context.getContentResolver(), userAsset);
        Debug.v("purchaseOrder: %s", purchaseOrderAsset);

        // A receipt is created only for an existing free order that carries a classification.
        if (purchaseOrderAsset != null && !TextUtils.isEmpty(purchaseOrderAsset.getUserClassification())) {

            PurchaseReceiptAsset purchaseReceiptAsset;

            // Create a purchase receipt for this purchase order.
            purchaseReceiptAsset = new PurchaseReceiptAsset();
            purchaseReceiptAsset.setPurchaseOrderId(purchaseOrderAsset.getId());
            // A random UUID stands in for the platform receipt, so each call creates a distinct
            // receipt.
            purchaseReceiptAsset.setPlatformReceipt(UUID.randomUUID().toString());
            purchaseReceiptAsset.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
            purchaseReceiptAsset.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_unknown));
            purchaseReceiptAsset.setPurchasedAt(System.currentTimeMillis());

            // The receipt is saved locally before the upload, so the upload can include it.
            AssetHelper.saveState(context, purchaseReceiptAsset);
            SyncUtils.uploadPurchaseReceipts(context);
        }


        // This call runs even when neither classification is set or the two are equal.
        TransitionHelper.getInstance().userChangedClassification(context, oldUserClassification, newUserClassification);

        // Save state questions answers.
        QuestionnaireUserState questionnaireUserState = getQuestionnaireUserState(context, question.getId(), question.getUserId());
        Debug.v("questionnaireUserState: %s", questionnaireUserState);
        if (questionnaireUserState != null) {
            Debug.v("Saving questionnaire local states");
            // This replaces every locally stored answer for this user and questionnaire with the
            // server's list.
            saveQuestionnaireStatesLocal(context, question.getHltUserId(), question.getId(), questionnaireUserState.getState());

            Debug.v("Creating questionnaire summary text");
            String summary = createQuestionnaireSummary(context, questionnaireUserState);
            questionnaire.setSummary(summary);
        }
        return questionnaire;
    }

    private static String formatDateResponse(@NonNull FlashcardAsset flashcardAsset, String response) {
        Debug.v(flashcardAsset.getQuestionType());
        // The type match is exact and case-sensitive. The date format comes from the first answer,
        // so a date picker flashcard must have at least one answer, or get(0) throws.
        if ("Date Picker".equals(flashcardAsset.getQuestionType())) {
            String dateFormat = flashcardAsset.getAnswers().get(0).getAnswerAsDateFormat();
            if (dateFormat != null) {
                Calendar calendar = Utils.parseISO8601StringAsCalendar(response);
                if (calendar != null) {
                    return DateFormatUtils.format(calendar, dateFormat);
                }
            }
        }
        // Other question types, a missing format or text that does not parse as ISO 8601 all
        // return the response unchanged.
        return response;
    }

    /**
     * Requests a {@link Question} from the API based on the user response
     * from a question identified by {@code questionnaire}.
     *
     * @param context       The current context.
     * @param questionnaire The onboarding questionnaire.
     * @return The updated questionnaire.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire getNextQuestion(@NonNull Context context, @NonNull Questionnaire questionnaire) {

        Debug.v("questionnaire: %s", questionnaire);

        Response response;

        Question question = questionnaire.getQuestion();

        // Reset the next question to 0 before requesting the next question.
        question.setNextQuestion(0);
        question.setFlashcardAsset(null);

        // Get JsonString representation of this question.
        String jsonString = AssetFactory.createJsonFromAsset(question);
        Debug.v("jsonString: %s", jsonString);

        // Make a network request to get the next question to display.
        NetworkClient.Builder builder = new NetworkClient.Builder(context);
        response = builder.setMethod(NetworkClient.Method.POST)
                .setRequestBody(jsonString)
                .setUrl("https://web-service.example/api/v3" + QUESTIONNAIRES_ENDPOINT)
                .buildAndRunSynchronously();

        Debug.v("response: %s", response);

        // A failed request, or a body that parses to no question, leaves 0, and
        // isQuestionAvailable then reports that no question follows.
        int nextQuestionId = 0;
        Question responseQuestion;

        if (response.successful) {
            responseQuestion = AssetFactory.createAssetFromResponse(Question.class, response.content);
            Debug.v("responseQuestion: %s", responseQuestion);
            if (responseQuestion != null) {

                nextQuestionId = responseQuestion.getNextQuestion();

                String classification = responseQuestion.getClassification();
                // An empty classification in the reply keeps the one already on the question, so
                // an earlier result survives later answers.
                if (!TextUtils.isEmpty(classification)) {
                    question.setClassification(classification);
                }

                // The reply's state replaces the local one even when the reply has none.
                question.setCurrentState(responseQuestion.getCurrentState());
            }
        }

        setQuestionData(context, questionnaire, nextQuestionId);

        Debug.v("questionnaire: %s", questionnaire);

        return questionnaire;
    }

    /**
     * Retrieves the previous {@link Question} based on {@link State} information
     * from a question identified by {@code questionnaire}.
     *
     * @param context       The current context.
     * @param questionnaire The onboarding questionnaire.
     * @return The updated questionnaire.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire getPreviousQuestion(@NonNull Context context, @NonNull Questionnaire questionnaire) {

        Debug.v("questionnaire: %s", questionnaire);

        int previousQuestionId = getPreviousQuestionId(questionnaire);
        Debug.v("previousQuestionId: %d", previousQuestionId);

        // A result of 0 means there is nothing earlier. Clearing the state here, with nextQuestion
        // set to 0 below, makes isWelcomeScreen report true.
        if (previousQuestionId == 0) {
            Question question = questionnaire.getQuestion();
            question.setCurrentState(null);
        }

        setQuestionData(context, questionnaire, previousQuestionId);

        Debug.v("questionnaire: %s", questionnaire);

        return questionnaire;
    }

    /**
     * Determines the id of the previous {@link Question} from a question identified
     * by {@code questionnaire}.
     *
     * @param questionnaire The questionnaire.
     * @return The id of the previous question.
     */
    public static int getPreviousQuestionId(@NonNull Questionnaire questionnaire) {

        Debug.v();

        int questionIndex = 0;
        int previousQuestionId = 0;

        Question question = questionnaire.getQuestion();
        int nextQuestionId = question.getNextQuestion();
        Debug.v("nextQuestionId: %d", nextQuestionId);

        ArrayList<State> currentState = question.getCurrentState();
        if (currentState != null) {

            // When the end of the growing sequence is reached.
            questionIndex = currentState.size() - 1;

            if (nextQuestionId > 0) {

                // Determine the index of the previous question.
                for (int i = 0; i < currentState.size(); i++) {

                    // When the next question is found, we know its index.
                    if (nextQuestionId == currentState.get(i).getQuestionId()) {
                        // For ids [5, 8, 12], a nextQuestion of 12 gives index 1 and so question
                        // 8. A nextQuestion of 5 gives index -1 and so 0, meaning there is no
                        // earlier question. An id that is not in the list keeps the last index.
                        questionIndex = i - 1;
                        break;
                    }
                }
            }
        }

        Debug.v("questionIndex: %d", questionIndex);

        // A null list, an empty list (index -1) and a match on the first element all fall through
        // and return 0.
        if (currentState != null && questionIndex >= 0 && currentState.size() > questionIndex) {

            // Retrieve the id of the previous question.
            previousQuestionId = currentState.get(questionIndex).getQuestionId();
        }

        Debug.v("previousQuestionId: %d", previousQuestionId);

        return previousQuestionId;
    }

    /**
     * Retrieves the questionnaire details and determines whether it is available to
     * display in the left navigation.
     *
     * @param context       The current context.
     * @param userAsset     The user asset.
     * @return The navigation item information for the onboarding questionnaire if it has not yet been completed or visited.
     */
    @Nullable
    @WorkerThread
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset userAsset) {

        Debug.v();

        NavigationItemAsset navigationItemAsset;
        ResponseData<Questionnaire> questionnaireResponseData;

        Questionnaire questionnaireToDisplay = null;

        // Retrieve latest user data to determine if we should display this questionnaire.
        NetworkClient.Builder builder = new NetworkClient.Builder(context);
        Response response = builder.setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl("https://web-service.example/api/v3" + QUESTIONNAIRES_ENDPOINT)
                .buildAndRunSynchronously();

        Debug.v("questionnaire response: %s", response);

        if (response.successful) {
            questionnaireResponseData = AssetFactory.createAssetsFromResponse(Questionnaire.class, response.content);
            // Only the first questionnaire returned is considered.
            if (questionnaireResponseData.assets.size() > 0) {
                Questionnaire questionnaire = questionnaireResponseData.assets.get(0);

                setupQuestionnaireWithUserData(context, questionnaire, userAsset);

                if (QuestionnaireHelper.shouldDisplayQuestionnaire(questionnaire)) {
                    questionnaireToDisplay = questionnaire;
                } else {

                    // Go ahead and save the local states for this user and questionnaire.
                    String questionnaireId = String.valueOf(questionnaire.getId());
                    int userId = userAsset.getId();

                    // Check local data. If absent, save the local states from the user questionnaire response.
                    ArrayList<State> localStates = getQuestionnaireStatesLocal(context, userId, questionnaireId);
                    // Server states are cached only when nothing is stored locally, so existing
                    // local answers are never overwritten here. An empty server state saves
                    // nothing.
                    if (localStates.isEmpty()) {
                        QuestionnaireUserState questionnaireUserState = getQuestionnaireUserState(context, questionnaireId, String.valueOf(userId));

                        if (questionnaireUserState != null && !questionnaireUserState.getState().isEmpty()) {
                            saveQuestionnaireStatesLocal(context, userId, questionnaireId, questionnaireUserState.getState());
                        }
                    }
                }
            }
        }

        // A null result means no navigation entry. This happens on a failed request, on an empty
        // list, or when the questionnaire should not be shown.
        if (questionnaireToDisplay != null) {
            navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(questionnaireToDisplay.getName());
            navigationItemAsset.setNavigationDestination("questionnaire");
            navigationItemAsset.setResourceId(questionnaireToDisplay.getId());
            navigationItemAsset.setExtraBoolean(true);
        } else {
            navigationItemAsset = null;
        }
        return navigationItemAsset;
    }

    /**
     * Returns a collection of answers stored locally based on a question.
     *
     * @param context    The current context.
     * @param hltUserId  The user id.
     * @param questionId The question id.
     * @return A collection of user answers.
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int hltUserId, int questionId) {

        // A null questionnaire id is widened to '%' by the four-argument overload.
        return getQuestionnaireStateLocalResponses(context, hltUserId, null, questionId);
    }

    /**
     * Returns a collection of answers stored locally.
     *
     * @param context         The current context.
     * @param hltUserId       The user id.
     * @param questionnaireId The questionnaire id.
     * @return A collection of questionnaire states.
     */
    @NonNull
    public static ArrayList<State> getQuestionnaireStatesLocal(@NonNull Context context, int hltUserId, @NonNull String questionnaireId) {

        // This returns an empty list, never null, when the query yields no cursor or no rows.
        ArrayList<State> states = new ArrayList<>();

        Cursor cursor;

        // Get the local answers.
        Uri uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), questionnaireId);
        cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                states.add(new State(cursor));
            }
            cursor.close();
        }
        return states;
    }

    /**
     * Retrieves a {@link QuestionnaireUserState}.
     *
     * @param context         The current context.
     * @param questionnaireId The questionnaire id.
     * @param userId          The user id.
     * @return The questionnaire state asset.
     */
    @Nullable
    private static QuestionnaireUserState getQuestionnaireUserState(@NonNull Context context, @NonNull String questionnaireId, @NonNull String userId) {

        Debug.v("questionnaireId: %s, userId: %s", questionnaireId, userId);

        QuestionnaireUserState questionnaireUserState;
        Questionnaire responseQuestionnaire;

        NetworkClient.Builder builder = new NetworkClient.Builder(context);
        Response response = builder.setMethod(NetworkClient.Method.GET)
                .setUrl("https://web-service.example/api/v3" + String.format(Locale.getDefault(), QUESTIONNAIRE_STATES_ENDPOINT, questionnaireId, userId, userId))
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);
        if (response.successful) {
            responseQuestionnaire = AssetFactory.createAssetFromResponse(Questionnaire.class, response.content);
            Debug.v("responseQuestionnaire: %s", responseQuestionnaire);
            if (responseQuestionnaire != null) {
                questionnaireUserState = responseQuestionnaire.getQuestionnaireUserState();
            } else {
                questionnaireUserState = null;
            }
        } else {
            questionnaireUserState = null;
        }

        Debug.v("questionnaireUserState: %s", questionnaireUserState);

        return questionnaireUserState;
    }

    /**
     * Returns a collection of responses represented as a JSON string.
     *
     * @param response The user response(s).
     * @return A collection of user response strings.
     */
    @NonNull
    public static ArrayList<String> getResponses(@Nullable String response) {

        Debug.v("response: %s", response);

        ArrayList<String> responses = new ArrayList<>();
        // A null response gives an empty list, while an empty string gives a list holding that one
        // empty string.
        if (response != null) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    Type listOfObject = new TypeToken<List<String>>() {
                    }.getType();
                    // A JSON array such as ["A","B"] gives [A, B].
                    responses = gson.fromJson(response, listOfObject);
                } catch (Exception e) {
                    // Text that is not a JSON string array, such as a plain A, is kept as one raw
                    // response.
                    responses.add(response);
                }
            } else {
                responses.add(response);
            }
        }

        Debug.v("responses: %s", responses);

        return responses;
    }

    /**
     * Determines whether there is another question in the {@link Questionnaire question bank}.
     *
     * @param questionnaire The questionnaire.
     * @return True, if a question is available. False, otherwise.
     */
    public static boolean isQuestionAvailable(@Nullable Questionnaire questionnaire) {

        boolean nextQuestionAvailable = false;

        if (questionnaire != null) {
            Question question = questionnaire.getQuestion();
            // A null question or a nextQuestion of 0 or less means no further question.
            if (question != null && question.getNextQuestion() > 0) {
                nextQuestionAvailable = true;
            }
        }

        Debug.v("isQuestionAvailable: %b", nextQuestionAvailable);

        return nextQuestionAvailable;
    }

    /**
     * Determines if the current screen is the welcome screen.
     * Welcome screen is the first screen of the questionnaire.
     *
     * @param questionnaire The questionnaire.
     * @return True, if current screen is the welcome screen. False, otherwise.
     */
    public static boolean isWelcomeScreen(@Nullable Questionnaire questionnaire) {
        Debug.v();
        boolean isWelcomeScreen = false;
        if (questionnaire != null) {
            Question question = questionnaire.getQuestion();
            ArrayList<State> state = question.getCurrentState();
            // The welcome screen is the state with no shown question and no recorded answers,
            // whether the state list is null or empty.
            if (question.getNextQuestion() == 0 && CollectionUtils.isEmpty(state)) {
                isWelcomeScreen = true;
            }
        }
        Debug.v("isWelcomeScreen: %b", isWelcomeScreen);
        return isWelcomeScreen;
    }

    /**
     * Saves a collection of answers to a database.
     * This method also deletes the existing entries.
     *
     * @param context         The current context.
     * @param hltUserId       The user id.
     * @param questionnaireId The questionnaire id.
     * @param states          The collection of state assets.
     */
    public static void saveQuestionnaireStatesLocal(@NonNull Context context, int hltUserId, @NonNull String questionnaireId, @Nullable ArrayList<State> states) {

        Debug.v("hlt_user_id: %d, questionnaire_id: %s, states: %s", hltUserId, questionnaireId, states);

        // Delete any existing entries associated with this user and questionnaire.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), questionnaireId);
        // The delete comes first in the same batch, so the inserts that follow are not removed.
        // With null states, the batch only clears the stored rows.
        operations.add(ContentProviderOperation.newDelete(uri).build());

        if (states != null) {
            for (State state : states) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("question_id", state.getQuestionId());
                contentValues.put("timestamp", state.getTimestamp());
                contentValues.put("response", state.getResponse());
                contentValues.put("hlt_user_id", hltUserId);
                contentValues.put("questionnaire_id", questionnaireId);
                operations.add(ContentProviderOperation.newInsert(uri).withValues(contentValues).build());
            }
        }
        try {
            // The batch goes to whichever provider is registered under this authority, and that
            // provider must be the one that serves buildStateUri. A failure is only logged, and
            // the caller is not told.
            context.getContentResolver().applyBatch("com.gwhizmobile.mghpretestneurology.provider.DatabaseProvider", operations);
        } catch (Exception e) {
            Debug.v(e);
        }
    }

    /**
     * Sets up the {@code questionnaire} object with an instance of {@link Question}
     * and an instance of {@link FlashcardAsset}.
     *
     * @param context       The current context.
     * @param questionnaire The questionnaire.
     * @param questionId    The question id to retrieve from the question bank.
     */
    private static void setQuestionData(Context context, Questionnaire questionnaire, int questionId) {

        Debug.v("questionId: %d", questionId);

        // Get flashcard.
        Question question = questionnaire.getQuestion();
        // nextQuestion holds the id of the question now on screen, and getPreviousQuestionId looks
        // that id up in the current state.
        question.setNextQuestion(questionId);
        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, questionId, 0, false, false, false);
        question.setFlashcardAsset(flashcardAsset);
    }

    /**
     * Populates a {@link Questionnaire} with a {@link Question} and retrieves previous
     * {@link State states} associated with a given user.
     *
     * @param context       The current context.
     * @param questionnaire The questionnaire.
     * @param userAsset     The user asset.
     */
    @WorkerThread
    public static void setupQuestionnaireWithUserData(@NonNull Context context, @Nullable Questionnaire questionnaire, @Nullable UserAsset userAsset) {
        Debug.v();

        // If either argument is null, nothing is changed.
        if (questionnaire != null && userAsset != null) {
            // Get questionnaire data from the network and create and populate question data.
            Question question = new Question();
            question.setId(String.valueOf(questionnaire.getId()));

            String userFirstName = userAsset.getFirstName();
            int hltUserId = userAsset.getId();

            QuestionnaireUserState questionnaireUserState = QuestionnaireHelper.getQuestionnaireUserState(context, String.valueOf(questionnaire.getId()), String.valueOf(hltUserId));
            // Both the user id and the hlt user id come from the same asset id.
            question.setUserId(String.valueOf(hltUserId));
            question.setHltUserId(hltUserId);
            questionnaire.setUserFirstName(userFirstName);
            questionnaire.setQuestionnaireUserState(questionnaireUserState);
            questionnaire.setQuestion(question);

            // Without a server state, no flashcard is loaded, and the question keeps its default
            // next id and state.
            if (questionnaireUserState != null) {
                QuestionnaireHelper.setQuestionData(context, questionnaire, questionnaireUserState.getLastDeliveredQuestionId());
                question.setCurrentState(questionnaireUserState.getState());
            }
        }
    }

    /**
     * Determines if a questionnaire should be displayed based on questionnaire user state information.
     *
     * @param questionnaire The questionnaire to scan for user state details.
     * @return True, if the questionnaire should be displayed. False, otherwise.
     */
    public static boolean shouldDisplayQuestionnaire(@Nullable Questionnaire questionnaire) {

        Debug.v("questionnaire: %s", questionnaire);

        boolean displayQuestionnaire = false;
        if (questionnaire != null) {
            displayQuestionnaire = true;
            QuestionnaireUserState questionnaireUserState = questionnaire.getQuestionnaireUserState();
            // The questionnaire is shown unless a user state exists whose last delivered id is at
            // most 0 and which is either negative or has recorded states. For example, no user
            // state shows it, 7 shows it, 0 with no states shows it, 0 with states hides it, and
            // -1 hides it.
            if (questionnaireUserState != null
                    && questionnaireUserState.getLastDeliveredQuestionId() <= 0
                    && (questionnaireUserState.getLastDeliveredQuestionId() != 0 || !CollectionUtils.isEmpty(questionnaireUserState.getState()))) {
                displayQuestionnaire = false;
            }
        }

        Debug.v("displayQuestionnaire: %b", displayQuestionnaire);

        return displayQuestionnaire;
    }

    /**
     * Returns a collection of answers stored locally based on a question.
     *
     * @param context         The current context.
     * @param hltUserId       The user id.
     * @param questionnaireId The questionnaire id.
     * @param questionId      The question id.
     * @return A collection of user answers.
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int hltUserId, @Nullable String questionnaireId, int questionId) {

        ArrayList<String> responses = new ArrayList<>();
        Cursor cursor;
        State state = null;

        // A null or empty id is sent as '%' instead of a blank segment in the URI.
        if (TextUtils.isEmpty(questionnaireId)) {
            questionnaireId = "%";
        }

        // Get the local answers.
        Uri uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), questionnaireId, String.valueOf(questionId));
        cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            // Only the first matching row is read, and further rows are ignored.
            if (cursor.moveToFirst()) {
                state = new State(cursor);
            }
            cursor.close();
        }
        if (state != null) {
            responses = getResponses(state.getResponse());
        }
        return responses;
    }

    /**
     * Returns a collection of responses represented as a {@link JsonElement}.
     *
     * @param jsonResponse The user response(s).
     * @return A collection of user response strings.
     */
    @NonNull
    public static ArrayList<String> getResponses(@Nullable JsonElement jsonResponse) {

        Debug.v("jsonElement: %s", jsonResponse);
        ArrayList<String> responses = new ArrayList<>();

        String stringResponse;

        if (jsonResponse != null) {

            if (jsonResponse.isJsonPrimitive()) {

                // Primitives are taken as strings, so the number 3 gives "3" and true gives
                // "true".
                stringResponse = jsonResponse.getAsString();
                responses.add(stringResponse);

            } else if (jsonResponse.isJsonArray()) {

                for (JsonElement element : jsonResponse.getAsJsonArray()) {
                    Debug.v("element: %s", element);
                    // Nested arrays are flattened recursively. For example, [["a"], "b"] gives [a,
                    // b].
                    responses.addAll(getResponses(element));
                }

            } else {
                // Objects are kept as their JSON text. JsonNull also reaches this branch and
                // becomes the string "null".
                stringResponse = jsonResponse.toString();
                responses.add(stringResponse);
            }
        }

        Debug.v("responses: %s", responses);

        return responses;
    }
}
