/*
 * Holds one flashcard answer and moves it between three forms: a database row (Cursor constructor
 * and getContentValues), a Parcel (Parcel constructor and writeToParcel), and content provider
 * operations that delete or insert it. Numeric-entry answers keep a JSON entry in raw_content,
 * parsed by getAnswerAsNumericEntry. Date-picker answers keep their format in text. The selected
 * flag lives only in memory and in the Parcel; the database never stores or returns it.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * An answer of a flashcard: its content and rationale, whether it is correct, its position in the
 * correct order (ordered response questions), and whether the user selected it. For numeric entry
 * questions the content is the correct {@link AnswerNumericEntry} as JSON; for date picker
 * questions the text is the date format.
 */
@Api(path = "answers")
public class AnswerAsset extends BaseAsset {

    /**
     * Rebuilds answers from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {
        @Override
        public AnswerAsset createFromParcel(Parcel in) {
            return new AnswerAsset(in);
        }

        @Override
        public AnswerAsset[] newArray(int size) {
            return new AnswerAsset[size];
        }
    };

    @Expose
    private int flashcard_id;
    @Expose
    private String text;
    @Expose
    private String raw_content;
    @Expose
    private String raw_rationale;
    @Expose
    private boolean correct;
    @Expose
    private int correct_order;
    @Expose
    private int order;
    @Expose
    private int navigation_item_id;

    private boolean selected;

    public AnswerAsset() {
        // Default constructor
    }

    public AnswerAsset(Cursor cursor) {
        super(cursor);

        // Each column is read only when the cursor has it, so a narrower projection leaves that
        // field at its default (0, false or null).
        int index = cursor.getColumnIndex("flashcard_id");
        if (index != -1) {
            flashcard_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("text");
        if (index != -1) {
            text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("raw_content");
        if (index != -1) {
            raw_content = cursor.getString(index);
        }

        index = cursor.getColumnIndex("raw_rationale");
        if (index != -1) {
            raw_rationale = cursor.getString(index);
        }

        index = cursor.getColumnIndex("correct");
        if (index != -1) {
            // Stored as an integer. Only 1 counts as correct, so 0 or any other value reads false.
            correct = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("correct_order");
        if (index != -1) {
            correct_order = cursor.getInt(index);
        }

        // The field order is read from the sort_order column, matching the key used in
        // getContentValues.
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("navigation_item_id");
        if (index != -1) {
            navigation_item_id = cursor.getInt(index);
        }
    }

    public AnswerAsset(Parcel in) {
        // Reads in exactly the order writeToParcel writes, after the base class's fields. Changing
        // one side without the other shifts every later value.
        super(in);
        flashcard_id = in.readInt();
        text = in.readString();
        raw_content = in.readString();
        raw_rationale = in.readString();
        // Booleans travel as one byte, with nonzero meaning true.
        correct = in.readByte() != 0;
        correct_order = in.readInt();
        order = in.readInt();
        navigation_item_id = in.readInt();
        selected = in.readByte() != 0;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    /**
     * @return the date format of a date picker question's answer (its text), or null
     */
    public String getAnswerAsDateFormat() {
        // Empty text gives null, so callers see only null or a non-empty format.
        return TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * @return the numeric entry the content holds; an empty (invalid) entry if it holds none
     */
    public AnswerNumericEntry getAnswerAsNumericEntry() {
        AnswerNumericEntry entry = null;
        if (!TextUtils.isEmpty(raw_content)) {
            try {
                // Example: raw_content {"numeric":"5","unit":"mg"} gives an entry with numeric "5"
                // and unit "mg". Malformed JSON throws a JsonParseException subclass, which is
                // caught below.
                entry = new Gson().fromJson(raw_content, AnswerNumericEntry.class);
            } catch (JsonParseException e) {
                entry = null;
            }
        }
        // Callers never get null. A missing, empty or unparsable content gives a new entry with
        // null fields, for which both hasValid checks return false.
        return entry != null ? entry : new AnswerNumericEntry();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("text", text);
        values.put("raw_content", raw_content);
        values.put("raw_rationale", raw_rationale);
        // The boolean is put as a Boolean, which SQLite stores as 1 or 0, matching the == 1 check
        // in the Cursor constructor.
        values.put("correct", correct);
        values.put("correct_order", correct_order);
        values.put("sort_order", order);
        values.put("navigation_item_id", navigation_item_id);
        return values;
    }

    public boolean getCorrect() {
        return correct;
    }

    public int getCorrectOrder() {
        return correct_order;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    public int getNavigationItemId() {
        return navigation_item_id;
    }

    public String getRawContent() {
        return raw_content;
    }

    public String getRawRationale() {
        return raw_rationale;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then this class's fields in the same order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeString(text);
        dest.writeString(raw_content);
        dest.writeString(raw_rationale);
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeInt(correct_order);
        dest.writeInt(order);
        dest.writeInt(navigation_item_id);
        // selected is written last, so a Parcel restores it even though the database never keeps
        // it.
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
