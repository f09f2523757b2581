/*
 * Holds one questionnaire question as exchanged in JSON, together with the user's response, the
 * next question number, a classification and the recorded answer states. Gson sees only the
 * @Expose fields, while the Parcel carries every field, including the attached flashcard.
 * writeToParcel and the private Parcel constructor use the same field order. equals and hashCode
 * cover the same eight fields, so equal objects hash alike.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.EmptyOrZeroValueAsJsonNullSerializer;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;
import java.util.Objects;

public class Question extends Asset {

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Expose
    private String id;

    @Expose
    private String user_id;

    /**
     * Serialized through a custom adapter, as are next_question and classification.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int hlt_user_id;

    /**
     * Arbitrary JSON. It has no Parcel writer of its own, so it is carried as text.
     */
    @Expose
    private JsonElement response;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int next_question;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String classification;

    /**
     * Answer history, parceled as a typed list through State.CREATOR.
     */
    @Expose
    private ArrayList<State> current_state;

    // Not serialized
    private FlashcardAsset flashcardAsset;

    public Question() {
        Debug.v();
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one without the other misaligns
     * every later field.
     */
    private Question(Parcel parcel) {
        id = parcel.readString();
        user_id = parcel.readString();
        hlt_user_id = parcel.readInt();
        response = new Gson().fromJson(parcel.readString(), JsonElement.class);
        next_question = parcel.readInt();
        classification = parcel.readString();
        current_state = parcel.createTypedArrayList(State.CREATOR);
        flashcardAsset = parcel.readParcelable(FlashcardAsset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares all eight fields, including the flashcard that JSON never carries. Two questions
     * parsed from identical JSON can therefore differ once one of them has a flashcard attached.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Question question = (Question) o;
        return hlt_user_id == question.hlt_user_id &&
               next_question == question.next_question &&
               Objects.equals(id, question.id) &&
               Objects.equals(user_id, question.user_id) &&
               Objects.equals(response, question.response) &&
               Objects.equals(classification, question.classification) &&
               Objects.equals(current_state, question.current_state) &&
               Objects.equals(flashcardAsset, question.flashcardAsset);
    }

    public String getClassification() {
        return classification;
    }

    public ArrayList<State> getCurrentState() {
        return current_state;
    }

    public FlashcardAsset getFlashcardAsset() {
        return flashcardAsset;
    }

    public int getHltUserId() {
        return hlt_user_id;
    }

    public String getId() {
        return id;
    }

    public int getNextQuestion() {
        return next_question;
    }

    public JsonElement getResponse() {
        return response;
    }

    public String getUserId() {
        return user_id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, user_id, hlt_user_id, response, next_question, classification, current_state, flashcardAsset);
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public void setCurrentState(ArrayList<State> currentState) {
        this.current_state = currentState;
    }

    public void setFlashcardAsset(FlashcardAsset flashcardAsset) {
        this.flashcardAsset = flashcardAsset;
    }

    public void setHltUserId(int hltUserId) {
        this.hlt_user_id = hltUserId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNextQuestion(int nextQuestion) {
        this.next_question = nextQuestion;
    }

    public void setResponse(JsonElement response) {
        this.response = response;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(user_id);
        dest.writeInt(hlt_user_id);
        // Gson turns the JSON element into a string here, and the Parcel constructor parses it
        // back with Gson.
        dest.writeString(new Gson().toJson(response));
        dest.writeInt(next_question);
        dest.writeString(classification);
        dest.writeTypedList(current_state);
        dest.writeParcelable(flashcardAsset, flags);
    }

}
