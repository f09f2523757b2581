/*
 * Holds the user's longest streak, which Gson fills from the user_states API path and which is
 * stored in the user states table. getContentValues adds longest_streak and the inherited mobile
 * creation time to the base values. The Cursor constructor reads the streak back when the column
 * exists, and parcels carry it after the base fields.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "user_states")
public class UserState extends BaseState {

    public UserState() {
        super();
    }

    @Expose
    private int longest_streak;

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserStates.CONTENT_URI;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longest_streak) {
        this.longest_streak = longest_streak;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("longest_streak", longest_streak);
        // mobile_created_at comes from the base-class getter. It is written here, but this class's
        // Cursor constructor does not read it back.
        contentValues.put("mobile_created_at", getMobileCreatedAt());
        return contentValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(longest_streak);
    }

    public UserState(Cursor cursor) {
        super(cursor);

        // A cursor without a longest_streak column leaves the field at 0.
        int index = cursor.getColumnIndex("longest_streak");
        if (index != -1) {
            longest_streak = cursor.getInt(index);
        }
    }

    /**
     * Protected, so code outside the package and its subclasses goes through CREATOR. It reads the
     * streak after the base fields, in writeToParcel's order.
     */
    protected UserState(Parcel in) {
        super(in);
        longest_streak = in.readInt();
    }

    public static final Parcelable.Creator<UserState> CREATOR = new Parcelable.Creator<UserState>() {
        @Override
        public UserState createFromParcel(Parcel source) {
            return new UserState(source);
        }

        @Override
        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
