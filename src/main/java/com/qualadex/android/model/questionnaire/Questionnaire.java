/*
 * Holds a questionnaire's id, name and the user's progress state for JSON exchange. It also holds
 * a current question, a summary and the user's first name, which are set in code and travel only
 * through the Parcel. The Parcel constructor and writeToParcel share one field order, and equals
 * and hashCode use the same six fields.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

public class Questionnaire extends Asset {

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    @Expose
    private int id;

    @Expose
    private String name;

    /**
     * A nested Parcelable, written and read with its own class loader.
     */
    @Expose
    private QuestionnaireUserState questionnaire_user_state;

    // Not serialized
    private Question question;
    private String summary;
    private String user_first_name;

    public Questionnaire() {
        Debug.v();
    }

    /**
     * Nested objects are read with their own class loaders, and the field order must match
     * writeToParcel.
     */
    private Questionnaire(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        questionnaire_user_state = parcel.readParcelable(QuestionnaireUserState.class.getClassLoader());
        question = parcel.readParcelable(Question.class.getClassLoader());
        summary = parcel.readString();
        user_first_name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality includes the fields that JSON does not carry. Two questionnaires from identical
     * JSON differ once either has a question, summary or first name set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Questionnaire that = (Questionnaire) o;
        return id == that.id && Objects.equals(name, that.name) && Objects.equals(questionnaire_user_state, that.questionnaire_user_state) && Objects.equals(question, that.question) && Objects.equals(summary, that.summary) && Objects.equals(user_first_name, that.user_first_name);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Question getQuestion() {
        return question;
    }

    public QuestionnaireUserState getQuestionnaireUserState() {
        return questionnaire_user_state;
    }

    public String getSummary() {
        return summary;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, questionnaire_user_state, question, summary, user_first_name);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setQuestionnaireUserState(QuestionnaireUserState questionnaireUserState) {
        this.questionnaire_user_state = questionnaireUserState;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUserFirstName(String userFirstName) {
        this.user_first_name = userFirstName;
    }

    /**
     * The order is id, name, user state, question, summary, then first name; the Parcel
     * constructor depends on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeParcelable(questionnaire_user_state, flags);
        dest.writeParcelable(question, flags);
        dest.writeString(summary);
        dest.writeString(user_first_name);
    }

}
