/*
 * Maps a category state between a database row, an Android parcel and the fields sent to the
 * category_states API. After delegating to BaseState, the cursor constructor, getContentValues,
 * writeToParcel and the parcel constructor each handle the same four fields. The parcel's write
 * and read sides must keep the same order. The category, status and number have setters; the
 * longest streak has none and comes only from JSON, a row or a parcel.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's progress in a category (a quiz): its status, the number reached and the longest
 * streak of correct answers.
 */
@Api(path = "category_states")
public class CategoryState extends BaseState {

    /**
     * The columns read from {@link DatabaseContract.CategoryStates#CONTENT_URI}, which joins the
     * categories ({@code number} is the state's).
     */
    public static final String[] PROJECTION = new String[] {
            "category_states._id",
            "category_states.category_id",
            "category_states.category_status_id",
            "number",
            "category_states.longest_streak",
            "category_states.mobile_created_at",
            "category_states.deleted",
            "category_states.synced"
    };

    /**
     * Rebuilds a state through the protected parcel constructor.
     */
    public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {
        @Override
        public CategoryState createFromParcel(Parcel in) {
            return new CategoryState(in);
        }

        @Override
        public CategoryState[] newArray(int size) {
            return new CategoryState[size];
        }
    };

    @Expose
    private int category_id;

    /**
     * Gson writes this id through the named serializer instead of as a plain int.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int category_status_id;

    @Expose
    private int number;

    @Expose
    private int longest_streak;

    public CategoryState() {
    }

    public CategoryState(Cursor cursor) {
        // Every column is optional: one missing from the cursor leaves its field at zero, so a
        // cursor with only some of the columns still builds a state.
        super(cursor);

        int index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_status_id");
        if (index != -1) {
            category_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("number");
        if (index != -1) {
            number = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("longest_streak");
        if (index != -1) {
            longest_streak = cursor.getInt(index);
        }
    }

    protected CategoryState(Parcel in) {
        // The superclass fields are read first, matching writeToParcel, which writes them before
        // these four ints in this same order.
        super(in);
        category_id = in.readInt();
        category_status_id = in.readInt();
        number = in.readInt();
        longest_streak = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(category_status_id);
        dest.writeInt(number);
        dest.writeInt(longest_streak);
    }

    @Override
    public ContentValues getContentValues() {
        // Extends the superclass values. The keys are the column names the cursor constructor
        // looks up, so a row written from these values reads back into the same fields.
        ContentValues values = super.getContentValues();
        values.put("category_id", category_id);
        values.put("category_status_id", category_status_id);
        values.put("number", number);
        values.put("longest_streak", longest_streak);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStates.CONTENT_URI;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        category_id = categoryId;
    }

    public int getCategoryStatusId() {
        return category_status_id;
    }

    public void setCategoryStatusId(int categoryStatusId) {
        category_status_id = categoryStatusId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getLongestStreak() {
        return longest_streak;
    }
}
