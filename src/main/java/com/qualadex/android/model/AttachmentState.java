/*
 * Holds the state row linked to an attachment by attachment_id: elapsed seconds, a nullable
 * current timestamp and a total time. It converts between Cursor rows, ContentValues for the
 * attachment_states provider URI, Gson JSON and Parcels, always after the BaseState part.
 * AttachmentAsset embeds one instance and fills it from the same cursor row or parcel.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

@Api(path = "attachment_states")
public class AttachmentState extends BaseState {
    /**
     * Rebuilds instances through the private Parcel constructor, which is reachable only through
     * this factory.
     */
    public static final Parcelable.Creator<AttachmentState> CREATOR = new Parcelable.Creator<AttachmentState>() {
        @Override
        public AttachmentState createFromParcel(Parcel in) {
            return new AttachmentState(in);
        }

        @Override
        public AttachmentState[] newArray(int size) {
            return new AttachmentState[size];
        }
    };

    @Expose
    private int attachment_id;

    @Expose
    private int elapsed_seconds;

    /**
     * Boxed so that a missing value can stay null in memory, in ContentValues and in parcels
     * instead of becoming 0.
     */
    @Expose
    private Integer current_timestamp;

    /**
     * Gson converts this field through the named adapter class instead of its default int
     * handling.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int total_time;

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAttachmentId() {
        return attachment_id;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("attachment_id", attachment_id);
        values.put("elapsed_seconds", elapsed_seconds);
        // A null Integer is put into ContentValues as a null value, so the column is stored as
        // NULL.
        values.put("current_timestamp", current_timestamp);
        values.put("total_time", total_time);
        return values;
    }

    @Nullable
    public Integer getCurrentTimestamp() {
        return current_timestamp;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AttachmentStates.CONTENT_URI;
    }

    public int getElapsedSeconds() {
        return elapsed_seconds;
    }

    public int getTotalTime() {
        return total_time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), attachment_id, elapsed_seconds, current_timestamp, total_time);
    }

    public void setAttachmentId(int attachmentId) {
        this.attachment_id = attachmentId;
    }

    public void setCurrentTimestamp(@Nullable Integer currentTimestamp) {
        this.current_timestamp = currentTimestamp;
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsed_seconds = elapsedSeconds;
    }

    public void setTotalTime(int totalTime) {
        this.total_time = totalTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(attachment_id);
        dest.writeInt(elapsed_seconds);
        // Written as a Serializable so a null Integer survives the parcel; writeInt could not
        // carry null.
        dest.writeSerializable(current_timestamp);
        dest.writeInt(total_time);
    }

    /**
     * Used as AttachmentAsset's default state, with all fields at zero or null.
     */
    public AttachmentState() {

    }

    public AttachmentState(Cursor cursor) {
        super(cursor);
        int columnIndex = cursor.getColumnIndex("attachment_id");
        if (columnIndex != -1) {
            attachment_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("elapsed_seconds");
        if (columnIndex != -1) {
            elapsed_seconds = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("current_timestamp");
        // The isNull check keeps current_timestamp null for a NULL column rather than a number
        // read from it.
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            current_timestamp = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("total_time");
        if (columnIndex != -1) {
            total_time = cursor.getInt(columnIndex);
        }
    }

    /**
     * Reads the four fields in the order writeToParcel writes them, after the base fields read by
     * super(in).
     */
    private AttachmentState(Parcel in) {
        super(in);
        attachment_id = in.readInt();
        elapsed_seconds = in.readInt();
        current_timestamp = (Integer) in.readSerializable();
        total_time = in.readInt();
    }
}
