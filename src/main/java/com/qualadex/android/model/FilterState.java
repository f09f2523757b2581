/*
 * Holds a filter choice, made of a State value and the label text shown for it, and can be passed
 * in a Parcel. A new instance starts at State.ALL, with its label taken from the filter_unanswered
 * string resource.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.R;

public class FilterState implements Parcelable {

    public static final Parcelable.Creator<FilterState> CREATOR = new Parcelable.Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel source) {
            return new FilterState(source);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };

    public State state = State.ALL;
    public String selectedText;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum goes in as a Serializable, and the Parcel constructor reads it back with a cast
        // to State; the two fields must stay in this order.
        dest.writeSerializable(this.state);
        dest.writeString(this.selectedText);
    }

    /**
     * Needs a Context only to look up the label resource; the state keeps its ALL default.
     */
    public FilterState(@NonNull Context context) {
        selectedText = context.getString(R.string.filter_unanswered);
    }

    private FilterState(Parcel in) {
        this.state = (State) in.readSerializable();
        this.selectedText = in.readString();
    }

    /**
     * The filter options, written and read through the Parcel by name-based Serializable enum
     * handling.
     */
    public enum State {
        ALL,
        INCORRECT,
        CORRECT,
        RED,
        YELLOW,
        GREEN,
        SAVED
    }
}
