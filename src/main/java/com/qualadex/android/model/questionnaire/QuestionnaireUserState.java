/*
 * Carries a user's progress through a questionnaire: user ids, the list of recorded answer states
 * and the id of the last question delivered. All four fields are exposed to JSON and written to
 * the Parcel. The protected Parcel constructor reads them back in the same order that
 * writeToParcel writes them.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.ArrayList;

public class QuestionnaireUserState extends Asset {

    public static final Parcelable.Creator<QuestionnaireUserState> CREATOR = new Parcelable.Creator<QuestionnaireUserState>() {
        @Override
        public QuestionnaireUserState createFromParcel(Parcel in) {
            return new QuestionnaireUserState(in);
        }

        @Override
        public QuestionnaireUserState[] newArray(int size) {
            return new QuestionnaireUserState[size];
        }
    };

    @Expose
    private String user_id;

    @Expose
    private int hlt_user_id;

    /**
     * Parceled as a typed list through State.CREATOR, so every element comes back as a State.
     */
    @Expose
    private ArrayList<State> state;

    @Expose
    private int last_delivered_question_id;

    public QuestionnaireUserState() {
        Debug.v();
    }

    /**
     * The order must stay user_id, hlt_user_id, state, then last_delivered_question_id, as
     * writeToParcel writes them.
     */
    protected QuestionnaireUserState(Parcel in) {
        user_id = in.readString();
        hlt_user_id = in.readInt();
        state = in.createTypedArrayList(State.CREATOR);
        last_delivered_question_id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHltUserId() {
        return hlt_user_id;
    }

    public int getLastDeliveredQuestionId() {
        return last_delivered_question_id;
    }

    public ArrayList<State> getState() {
        return state;
    }

    public String getUserId() {
        return user_id;
    }

    public void setHltUserId(int hltUserId) {
        this.hlt_user_id = hltUserId;
    }

    public void setLastDeliveredQuestionId(int lastDeliveredQuestionId) {
        this.last_delivered_question_id = lastDeliveredQuestionId;
    }

    public void setState(ArrayList<State> state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeInt(hlt_user_id);
        dest.writeTypedList(state);
        dest.writeInt(last_delivered_question_id);
    }

}
