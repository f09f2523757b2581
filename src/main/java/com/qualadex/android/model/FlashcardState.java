/*
 * Holds one user's answer state for one flashcard in one category. Instances come from three
 * sources: a database Cursor using either projection, a Parcel, or JSON through Gson, which fills
 * only the @Expose fields. getContentValues writes most fields back to the flashcard_states table.
 * The Parcel constructor and writeToParcel must handle fields in the same order. raw_answer_data
 * is a JSON string that is parsed on demand into one of three entry types. answer_ids and
 * scratch_pad_image are never read from a cursor or put into the ContentValues.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's answer to a flashcard in a category. The ids of the chosen answers are kept in the
 * rows of {@link DatabaseContract.FlashcardStatesAnswers}; a drawing is uploaded as a base64
 * scratch pad image and comes back as an image ({@code image_id}).
 */
@Api(path = "flashcard_states")
public class FlashcardState extends BaseState {

    /**
     * The columns read from {@link DatabaseContract.FlashcardStates#CONTENT_URI} and
     * {@link DatabaseContract.FlashcardStates#buildFlashcardIdCategoryIdUri(String, String)},
     * which join the state's image.
     */
    public static final String[] PROJECTION = new String[] {
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.correct",
            "flashcard_states.raw_answer_data",
            "flashcard_states.time_in_seconds",
            "flashcard_states.image_id",
            "images_url",
            "flashcard_states.image_to_upload",
            "flashcard_states.last_reset_at",
            "flashcard_states.mobile_created_at",
            "flashcard_states.deleted",
            "flashcard_states.synced"
    };

    /**
     * The columns read from the flashcards of categories
     * ({@link DatabaseContract.ProductAssociations#CONTENT_URI_TYPE_FLASHCARDS}), with whether the
     * flashcard is bookmarked in its category.
     */
    public static final String[] PROJECTION_BOOKMARKS = new String[] {
            "flashcard_states._id",
            "flashcards.id AS flashcard_id",
            "categories.id AS category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.correct",
            "flashcard_states.time_in_seconds",
            "bookmarks._id IS NOT NULL AS bookmarked"
    };

    /**
     * Android uses this to rebuild a state from a Parcel; it goes through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {
        @Override
        public FlashcardState createFromParcel(Parcel in) {
            return new FlashcardState(in);
        }

        @Override
        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };

    @Expose
    private int flashcard_id;

    @Expose
    private int category_id;

    /**
     * Holds an id from the flashcard_statuses table, which FlashcardStatus resolves to a name.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int flashcard_status_id;

    /**
     * Has three states: null while unanswered, otherwise true or false; a nullable Boolean is used
     * so the unanswered case is not confused with false.
     */
    @Expose
    private Boolean correct;

    /**
     * Both constructors without a Parcel start this as an empty array; it is filled only through
     * setAnswerIds, Gson or a Parcel.
     */
    @Expose
    private int[] answer_ids;

    /**
     * Holds JSON for the non-choice answer kinds; fromRawAnswerData parses it into the requested
     * entry class.
     */
    @Expose
    private String raw_answer_data;

    @Expose
    private int time_in_seconds;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int image_id;

    /**
     * Set only through setScratchPadImage and sent only as JSON; it is not written to the Parcel,
     * so a state rebuilt from a Parcel has it null.
     */
    @Expose
    private String scratch_pad_image;

    /**
     * Values of 0 or below are stored as SQL NULL by getContentValues.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long last_reset_at;

    /**
     * Read from the joined images_url column; it is neither exposed to JSON nor written by
     * getContentValues.
     */
    private String image_url;

    private boolean image_to_upload;

    /**
     * Only present in cursors built with PROJECTION_BOOKMARKS, where it is computed by the IS NOT
     * NULL test; it is never written to the database.
     */
    private boolean bookmarked;

    /**
     * Gson also uses this constructor, so a JSON object without answer_ids still leaves an empty
     * array rather than null.
     */
    public FlashcardState() {
        answer_ids = new int[0];
    }

    /**
     * Each column is looked up by name and applied only when getColumnIndex finds it, so one
     * constructor serves both PROJECTION and PROJECTION_BOOKMARKS. A missing column keeps the Java
     * default (0, false or null).
     */
    public FlashcardState(Cursor cursor) {
        super(cursor);
        answer_ids = new int[0];

        int index = cursor.getColumnIndex("flashcard_id");
        if (index != -1) {
            flashcard_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("flashcard_status_id");
        if (index != -1) {
            flashcard_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("correct");
        // The isNull check keeps SQL NULL as null, meaning unanswered; otherwise 1 gives true and
        // any other value gives false.
        if (index != -1 && !cursor.isNull(index)) {
            correct = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("raw_answer_data");
        if (index != -1) {
            raw_answer_data = cursor.getString(index);
        }

        index = cursor.getColumnIndex("time_in_seconds");
        if (index != -1) {
            time_in_seconds = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("image_id");
        if (index != -1) {
            image_id = cursor.getInt(index);
        }

        // The joined column is named images_url but is stored in image_url.
        index = cursor.getColumnIndex("images_url");
        if (index != -1) {
            image_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("image_to_upload");
        if (index != -1) {
            image_to_upload = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("last_reset_at");
        if (index != -1) {
            last_reset_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("bookmarked");
        if (index != -1) {
            bookmarked = cursor.getInt(index) == 1;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class has read
     * its own fields; adding a field means changing both methods in step.
     */
    protected FlashcardState(Parcel in) {
        super(in);
        flashcard_id = in.readInt();
        category_id = in.readInt();
        flashcard_status_id = in.readInt();
        // readSerializable is used because correct may be null, which a plain boolean read could
        // not represent.
        correct = (Boolean) in.readSerializable();
        // createIntArray returns null when a null array was written; getAnswerIds turns that into
        // an empty array.
        answer_ids = in.createIntArray();
        raw_answer_data = in.readString();
        time_in_seconds = in.readInt();
        image_id = in.readInt();
        image_url = in.readString();
        image_to_upload = in.readByte() != 0;
        last_reset_at = in.readLong();
        bookmarked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's fields must come first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeInt(category_id);
        dest.writeInt(flashcard_status_id);
        dest.writeSerializable(correct);
        dest.writeIntArray(answer_ids);
        dest.writeString(raw_answer_data);
        dest.writeInt(time_in_seconds);
        dest.writeInt(image_id);
        dest.writeString(image_url);
        dest.writeByte((byte) (image_to_upload ? 1 : 0));
        dest.writeLong(last_reset_at);
        dest.writeByte((byte) (bookmarked ? 1 : 0));
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values and adds this class's columns; answer_ids,
        // image_url, scratch_pad_image and bookmarked are not included.
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("category_id", category_id);
        values.put("flashcard_status_id", flashcard_status_id);
        // A null Boolean is stored as SQL NULL, which the Cursor constructor reads back as null
        // (unanswered).
        values.put("correct", correct);
        values.put("raw_answer_data", raw_answer_data);
        values.put("time_in_seconds", time_in_seconds);
        values.put("image_id", image_id);
        values.put("image_to_upload", image_to_upload);
        // Keeps NULL as the value for never reset; for example, 0 is stored as NULL, not 0.
        if (last_reset_at > 0) {
            values.put("last_reset_at", last_reset_at);
        } else {
            values.putNull("last_reset_at");
        }
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStates.CONTENT_URI;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public void setFlashcardId(int flashcardId) {
        flashcard_id = flashcardId;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        category_id = categoryId;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public void setFlashcardStatusId(int flashcardStatusId) {
        flashcard_status_id = flashcardStatusId;
    }

    /**
     * @return whether the answer was correct, or null while the flashcard is unanswered.
     */
    @Nullable
    public Boolean getCorrect() {
        return correct;
    }

    public void setCorrect(@Nullable Boolean correct) {
        this.correct = correct;
    }

    @NonNull
    public int[] getAnswerIds() {
        // Never returns null, even after setAnswerIds(null).
        return answer_ids != null ? answer_ids : new int[0];
    }

    public void setAnswerIds(@Nullable int[] answerIds) {
        answer_ids = answerIds;
    }

    public String getRawAnswerData() {
        return raw_answer_data;
    }

    public void setRawAnswerData(String rawAnswerData) {
        raw_answer_data = rawAnswerData;
    }

    @NonNull
    public AnswerNumericEntry getRawAnswerDataAsNumericEntry() {
        // Empty or unparseable data falls back to a new default entry, so callers need no null
        // check. For example, raw_answer_data "" makes fromRawAnswerData return null, and this
        // returns new AnswerNumericEntry().
        AnswerNumericEntry entry = fromRawAnswerData(AnswerNumericEntry.class);
        return entry != null ? entry : new AnswerNumericEntry();
    }

    @NonNull
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        HotspotEntry entry = fromRawAnswerData(HotspotEntry.class);
        return entry != null ? entry : new HotspotEntry();
    }

    @NonNull
    public OrderedResponseEntry getRawAnswerDataAsOrderedResponseEntry() {
        OrderedResponseEntry entry = fromRawAnswerData(OrderedResponseEntry.class);
        return entry != null ? entry : new OrderedResponseEntry();
    }

    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    public void setTimeInSeconds(int timeInSeconds) {
        time_in_seconds = timeInSeconds;
    }

    /**
     * @return the url of the uploaded drawing, or the local drawing set since.
     */
    @Nullable
    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(@Nullable String imageUrl) {
        image_url = imageUrl;
    }

    /**
     * @return the name the drawing of this flashcard in its category is stored under on the device.
     */
    @NonNull
    public String getLocalImageUrl() {
        // The name is unique per flashcard and category pair; for example, flashcard 12 in
        // category 3 gives "flashcard_state_image_12_3".
        return "flashcard_state_image_" + flashcard_id + "_" + category_id;
    }

    public boolean hasImageToUpload() {
        return image_to_upload;
    }

    public void setScratchPadImage(@Nullable String scratchPadImage) {
        scratch_pad_image = scratchPadImage;
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    @Nullable
    private <T> T fromRawAnswerData(@NonNull Class<T> entryClass) {
        // TextUtils.isEmpty covers both null and "" before Gson is called.
        if (TextUtils.isEmpty(raw_answer_data)) {
            return null;
        }
        try {
            return new Gson().fromJson(raw_answer_data, entryClass);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
