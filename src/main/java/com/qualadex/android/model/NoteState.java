/*
 * Holds one note as a BaseState that points at a notable item and at the context it was created
 * in. It moves the note between a ContentValues row for the Notes table, a Cursor row, a Parcel,
 * and JSON for the fields marked @Expose. getContentValues stores null types as empty strings, and
 * the Cursor constructor turns empty strings back into null, so an unset type survives a database
 * round trip. writeToParcel and the protected Parcel constructor share one field order after the
 * base class data.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "notes")
public class NoteState extends BaseState {

    /**
     * Most exposed fields go to JSON through EmptyOrZeroValueAsJsonNullSerializer instead of
     * Gson's default handling.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int context_id;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String context_type;
    @Expose
    private String content;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long created_at;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int notable_id;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String notable_type;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long updated_at;

    /**
     * Table-qualified columns for notes queries. It covers every column the Cursor constructor
     * looks up, plus _id.
     */
    public static final String[] PROJECTION = {
            "notes._id",
            "notes.notable_id",
            "notes.notable_type",
            "notes.context_id",
            "notes.context_type",
            "notes.content",
            "notes.created_at",
            "notes.updated_at",
            "notes.deleted"
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public NoteState() {
        super();
    }

    public String getContent() {
        return content;
    }

    /**
     * A null notable_type or context_type is stored as an empty string, not null. The deleted flag
     * is stored as a boolean, and the Cursor constructor reads it back as deleted only when the
     * value is 1.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("notable_id", getNotableId());
        values.put("notable_type", getNotableType() != null ? getNotableType() : "");
        values.put("context_id", getContextId());
        values.put("context_type", getContextType() != null ? getContextType() : "");
        values.put("content", getContent());
        values.put("created_at", getCreatedAt());
        values.put("updated_at", getUpdatedAt());
        values.put("deleted", isDeleted());
        return values;
    }

    public int getContextId() {
        return context_id;
    }

    public String getContextType() {
        return context_type;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Notes.CONTENT_URI;
    }

    public int getNotableId() {
        return notable_id;
    }

    public String getNotableType() {
        return notable_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContextId(int contextId) {
        context_id = contextId;
    }

    public void setContextType(String contextType) {
        context_type = contextType;
    }

    public void setCreatedAt(long createdAt) {
        created_at = createdAt;
    }

    public void setNotableId(int notableId) {
        notable_id = notableId;
    }

    public void setNotableType(String notableType) {
        notable_type = notableType;
    }

    public void setUpdatedAt(long updatedAt) {
        updated_at = updatedAt;
    }

    /**
     * Base state first, then the note fields in the exact order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(notable_id);
        dest.writeString(notable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
        dest.writeString(content);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Instantiates a new {@link NoteState}.
     *
     * @param notableId   The ID of the asset this note targets.
     * @param notableType The type of the asset this note targets.
     * @param contextId   The ID of the context the note was created in.
     * @param contextType The type of the context the note was created in.
     * @param content     The content of the note.
     * @param createdAt   The created date of the note.
     * @param updatedAt   The updated date of the note.
     * @param isDeleted   The deleted status of the note.
     */
    public NoteState(int notableId, String notableType, int contextId, String contextType,
                     String content, long createdAt, long updatedAt, boolean isDeleted) {
        // Every argument goes through its setter, including the base setDeleted, so the result
        // matches an instance built by later setter calls.
        setNotableId(notableId);
        setNotableType(notableType);
        setContextId(contextId);
        setContextType(contextType);
        setContent(content);
        setCreatedAt(createdAt);
        setUpdatedAt(updatedAt);
        setDeleted(isDeleted);
    }

    /**
     * Instantiates a new {@link NoteState} from the data at its
     * current position within a {@link Cursor}.
     *
     * @param cursor The {@link Cursor}.
     */
    public NoteState(Cursor cursor) {
        // Columns missing from the cursor are skipped and leave their defaults of zero or null.
        super(cursor);

        int index = cursor.getColumnIndex("notable_id");
        if (index != -1) {
            setNotableId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("notable_type");
        if (index != -1) {
            String notableType = cursor.getString(index);
            // Turns an empty string back into null, undoing the empty string that getContentValues
            // writes for a null type.
            setNotableType(TextUtils.isEmpty(notableType) ? null : notableType);
        }

        index = cursor.getColumnIndex("context_id");
        if (index != -1) {
            setContextId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("context_type");
        if (index != -1) {
            String contextType = cursor.getString(index);
            setContextType(TextUtils.isEmpty(contextType) ? null : contextType);
        }

        index = cursor.getColumnIndex("content");
        if (index != -1) {
            setContent(cursor.getString(index));
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            setCreatedAt(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            setUpdatedAt(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("deleted");
        if (index != -1) {
            // Any stored value other than 1 leaves the note marked as not deleted.
            setDeleted(cursor.getInt(index) == 1);
        }
    }

    /**
     * Used by CREATOR; it must stay in step with the field order in writeToParcel.
     */
    protected NoteState(Parcel in) {
        super(in);
        notable_id = in.readInt();
        notable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
        content = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    public static final Parcelable.Creator<NoteState> CREATOR = new Parcelable.Creator<NoteState>() {
        @Override
        public NoteState createFromParcel(Parcel source) {
            return new NoteState(source);
        }

        @Override
        public NoteState[] newArray(int size) {
            return new NoteState[size];
        }
    };
}
