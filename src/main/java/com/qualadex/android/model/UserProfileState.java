/*
 * Holds the user profile as a map from string keys to string values, which Gson fills from the
 * user_profile API path. It has no local table, so getDatabaseUri returns null.
 */
package com.qualadex.android.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

@Api(path = "user_profile")
public class UserProfileState extends BaseState {

    public UserProfileState() {
        super();
    }
    
    /**
     * Public and exposed, so Gson reads and writes it directly. It stays null until
     * deserialization runs or a caller sets it.
     */
    @Expose
    public Map<String, String> user_profile;
    
    @Override
    public Uri getDatabaseUri() {
        return null;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public UserProfileState(Parcel in) {
    }

    public static final Parcelable.Creator<UserProfileState> CREATOR = new Parcelable.Creator<UserProfileState>() {
        @Override
        public UserProfileState createFromParcel(Parcel source) {
            return new UserProfileState(source);
        }

        @Override
        public UserProfileState[] newArray(int size) {
            return new UserProfileState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
