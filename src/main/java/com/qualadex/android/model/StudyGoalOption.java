/*
 * Carries one goal option, which Gson reads from JSON through the exposed fields and which passes
 * between Android components as a Parcelable. The private Parcel constructor must read in the
 * order writeToParcel writes: the int first, then the string.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A suggested daily study goal (number of questions) with the time it takes, from the today
 * widget's configuration (JSON).
 */
public class StudyGoalOption implements Parcelable {

    public static final Parcelable.Creator<StudyGoalOption> CREATOR = new Parcelable.Creator<StudyGoalOption>() {
        @Override
        public StudyGoalOption createFromParcel(Parcel source) {
            return new StudyGoalOption(source);
        }

        @Override
        public StudyGoalOption[] newArray(int size) {
            return new StudyGoalOption[size];
        }
    };

    @Expose
    public int goal;
    @Expose
    public String time_estimate;

    /**
     * Reads goal then time_estimate, mirroring writeToParcel; swapping either side would put wrong
     * values into both fields.
     */
    private StudyGoalOption(Parcel in) {
        goal = in.readInt();
        time_estimate = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only an int and a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goal);
        dest.writeString(time_estimate);
    }
}
