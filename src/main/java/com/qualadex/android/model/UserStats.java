/*
 * Holds per-user statistics that Gson fills from JSON, mapping the "answer_counts" key to a list
 * of answer-count entries; @Api ties the class to the "user_stats" path. Parcelable support comes
 * through BaseState, with CREATOR building instances via the Parcel constructor.
 */
package com.qualadex.android.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

@Api(path = "user_stats")
public class UserStats extends BaseState {
    
    @Expose
    @SerializedName("answer_counts")
    public ArrayList<QuestionsAnsweredCountState> questionsAnsweredCountStates;
    
    @Override
    public Uri getDatabaseUri() {
        // Null means this type has no database location.
        return null;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
    
    public UserStats(Parcel in) {
    }
    
    public static final Parcelable.Creator<UserStats> CREATOR = new Parcelable.Creator<UserStats>() {
        @Override
        public UserStats createFromParcel(Parcel source) {
            return new UserStats(source);
        }
        
        @Override
        public UserStats[] newArray(int size) {
            // The array's slots start as null, as Parcelable.Creator expects.
            return new UserStats[size];
        }
    };
    
    @Override
    public int describeContents() {
        // Zero reports no file descriptors in the parcelled contents.
        return 0;
    }
}
