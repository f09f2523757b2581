/*
 * Represents one quiz of the user. Gson maps the API's id onto quiz_id and fills the name,
 * category, review flag and flashcard id list. getContentValues stores the scalar fields plus the
 * inherited deleted flag, while the flashcard ids and the FlashcardAsset list live in memory only.
 * The Cursor constructor reads rows from either PROJECTION or PROJECTION_JOIN_CATEGORY_STATE; the
 * latter also fills the category state status and number. Those two values are carried in parcels
 * but never written to the table.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

@Api(path = "user_quizzes")
public class UserQuizAsset extends BaseState {

    public UserQuizAsset() {
        super();
        // Every constructor starts both collections empty, so the getters return an empty array or
        // list, not null, until something else is set.
        flashcard_ids = new int[0];
        flashcardAssets = new ArrayList<>();
    }

    @Expose
    @SerializedName("id")
    private int quiz_id;

    @Expose
    private String quiz_name;

    @Expose
    private int category_id;

    @Expose
    private boolean review_after_finish;

    @Expose
    private int[] flashcard_ids;

    /**
     * Neither exposed to Gson nor persisted nor parceled. It holds only what callers pass to
     * setFlashcardAssets.
     */
    private ArrayList<FlashcardAsset> flashcardAssets;

    /**
     * Filled only from category_states.category_status_id when the cursor carries that column;
     * otherwise it stays 0.
     */
    private int category_state_status_id;

    private int category_state_number;

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserQuiz.CONTENT_URI;
    }

    public int getQuizId() {
        return quiz_id;
    }

    public void setQuizId(int quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQuizName() {
        return quiz_name;
    }

    public void setQuizName(String quiz_name) {
        this.quiz_name = quiz_name;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public boolean isReviewAfterFinish() {
        return review_after_finish;
    }

    public void setReviewAfterFinish(boolean review_after_finish) {
        this.review_after_finish = review_after_finish;
    }

    public int[] getFlashcardIds() {
        return flashcard_ids;
    }

    public void setFlashcardIds(int[] flashcardIds) {
        this.flashcard_ids = flashcardIds;
    }

    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcardAssets;
    }

    public void setFlashcardAssets(ArrayList<FlashcardAsset> flashcardAssets) {
        this.flashcardAssets = flashcardAssets;
    }

    public int getCategoryStateStatusId() {
        return category_state_status_id;
    }

    public void setCategoryStateStatusId(int category_state_status_id) {
        this.category_state_status_id = category_state_status_id;
    }

    public int getCategoryStateNumber() {
        return category_state_number;
    }

    public void setCategoryStateNumber(int category_state_number) {
        this.category_state_number = category_state_number;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("quiz_id", quiz_id);
        contentValues.put("quiz_name", quiz_name);
        contentValues.put("category_id", category_id);
        // The flag is put as a boolean here. The Cursor constructor reads the column back as an
        // int and treats only 1 as true.
        contentValues.put("review_after_finish", review_after_finish);
        // The deleted flag comes from the inherited isDeleted().
        contentValues.put("deleted", isDeleted());
        return contentValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(quiz_id);
        dest.writeString(quiz_name);
        dest.writeInt(category_id);
        // The flag is written as one byte, 1 or 0, and the Parcel constructor reads any nonzero
        // byte as true.
        dest.writeByte((byte) (review_after_finish ? 1 : 0));
        // Flashcard ids and assets are not written, so an object rebuilt from a parcel has both
        // empty.
        dest.writeInt(category_state_status_id);
        dest.writeInt(category_state_number);
    }

    /**
     * Projection without category state columns; rows read with it leave both category state
     * fields at 0.
     */
    public static final String[] PROJECTION = new String[] {
            "user_quizzes._id",
            "user_quizzes.quiz_id",
            "user_quizzes.quiz_name",
            "user_quizzes.category_id",
            "user_quizzes.review_after_finish",
            "user_quizzes.deleted",
            "user_quizzes.synced",
    };

    /**
     * The same columns plus category_states.category_status_id and number. The query must join
     * category_states for these columns to exist.
     */
    public static final String[] PROJECTION_JOIN_CATEGORY_STATE = new String[] {
            "user_quizzes._id",
            "user_quizzes.quiz_id",
            "user_quizzes.quiz_name",
            "user_quizzes.category_id",
            "user_quizzes.review_after_finish",
            "user_quizzes.deleted",
            "user_quizzes.synced",
            "category_states.category_status_id",
            "category_states.number",
    };

    public UserQuizAsset(Cursor cursor) {
        super(cursor);
        flashcard_ids = new int[0];
        flashcardAssets = new ArrayList<>();

        int index = cursor.getColumnIndex("quiz_id");
        if (index != -1) {
            quiz_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("quiz_name");
        if (index != -1) {
            quiz_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("review_after_finish");
        if (index != -1) {
            // Only the integer 1 counts as true; 0 or any other number means false.
            review_after_finish = cursor.getInt(index) == 1;
        }

        // Include possibility of additional category_states keys
        index = cursor.getColumnIndex("category_status_id");
        if (index != -1) {
            category_state_status_id = cursor.getInt(index);
        }

        // Looks up the bare name number, which comes from category_states.number in the join
        // projection.
        index = cursor.getColumnIndex("number");
        if (index != -1) {
            category_state_number = cursor.getInt(index);
        }
    }

    public UserQuizAsset(Parcel in) {
        super(in);
        // Collections are reset here because the parcel does not carry them.
        flashcard_ids = new int[0];
        flashcardAssets = new ArrayList<>();
        // Reads int, string, int, byte, int, int after the base fields, matching writeToParcel.
        quiz_id = in.readInt();
        quiz_name = in.readString();
        category_id = in.readInt();
        review_after_finish = in.readByte() != 0;
        category_state_status_id = in.readInt();
        category_state_number = in.readInt();
    }

    public static final Parcelable.Creator<UserQuizAsset> CREATOR = new Parcelable.Creator<UserQuizAsset>() {
        @Override
        public UserQuizAsset createFromParcel(Parcel source) {
            return new UserQuizAsset(source);
        }

        @Override
        public UserQuizAsset[] newArray(int size) {
            return new UserQuizAsset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
