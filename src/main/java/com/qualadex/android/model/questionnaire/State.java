/*
 * Records one answer: which question it answers, when it was given and the response text. A State
 * can be built from JSON, from explicit values, from a database Cursor or from a Parcel. equals
 * and hashCode compare all three fields.
 */
package com.qualadex.android.model.questionnaire;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

public class State extends Asset {

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    @Expose
    private int question_id;

    /**
     * A long, so the Parcel and Cursor paths use the long accessors for it.
     */
    @Expose
    private long timestamp;

    @Expose
    private String response;

    public State() {
        Debug.v();
    }

    public State(int questionId, long timestamp, String response) {
        Debug.v();
        this.question_id = questionId;
        this.timestamp = timestamp;
        this.response = response;
    }

    /**
     * Fills only the columns present in the cursor; missing columns leave the field at 0 or null.
     * Unlike the other constructors, it does not call Debug.v().
     */
    public State(Cursor cursor) {
        int index;

        index = cursor.getColumnIndex("timestamp");
        if (index != -1) {
            timestamp = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("question_id");
        if (index != -1) {
            question_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("response");
        if (index != -1) {
            response = cursor.getString(index);
        }
    }

    /**
     * Reads the timestamp first, then question_id, then response. This follows writeToParcel, not
     * the order in which the fields are declared.
     */
    protected State(Parcel in) {
        timestamp = in.readLong();
        question_id = in.readInt();
        response = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two states are equal only when question, timestamp and response all match. Two identical
     * answers to the same question at different times are therefore different.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        State state = (State) o;
        return timestamp == state.timestamp &&
               question_id == state.question_id &&
               Objects.equals(response, state.response);
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getResponse() {
        return response;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, question_id, response);
    }

    public void setQuestionId(int questionId) {
        this.question_id = questionId;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(question_id);
        dest.writeString(response);
    }

}
