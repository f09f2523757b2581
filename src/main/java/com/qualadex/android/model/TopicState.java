/*
 * Records a status for one topic, keyed by topic_id, on top of the BaseState fields. It converts
 * that record between a Cursor row, a Parcel and ContentValues for the TopicStates content URI.
 * Gson sees the four exposed fields, with both timestamps passed through
 * EmptyOrZeroValueAsJsonNullSerializer.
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

@Api(path = "topic_states")
public class TopicState extends BaseState {

  /**
   * The one status value this class defines. The status field itself accepts any string.
   */
  public static final String STATUS_VIEWED = "viewed";

  @Expose
  private int topic_id;

  @Expose
  private String status;

  /**
   * Gson serializes this through EmptyOrZeroValueAsJsonNullSerializer instead of writing the raw
   * long. The database and the Parcel still store the plain value, 0 included.
   */
  @Expose
  @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
  private long created_at;

  @Expose
  @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
  private long updated_at;

  public static final Parcelable.Creator<TopicState> CREATOR = new Parcelable.Creator<TopicState>() {
    @Override
    public TopicState createFromParcel(Parcel in) {
      return new TopicState(in);
    }

    @Override
    public TopicState[] newArray(int size) {
      return new TopicState[size];
    }
  };

  public TopicState() {
    // Default constructor
  }

  /**
   * Only the columns the cursor carries are read. A missing created_at or updated_at column leaves
   * that field at 0, and a missing status leaves it null.
   */
  public TopicState(Cursor cursor) {
    super(cursor);
    int topicIdIndex = cursor.getColumnIndex("topic_id");
    if (topicIdIndex != -1) {
      topic_id = cursor.getInt(topicIdIndex);
    }

    int statusIndex = cursor.getColumnIndex("status");
    if (statusIndex != -1) {
      status = cursor.getString(statusIndex);
    }

    int createdAtIndex = cursor.getColumnIndex("created_at");
    if (createdAtIndex != -1) {
      created_at = cursor.getLong(createdAtIndex);
    }

    int updatedAtIndex = cursor.getColumnIndex("updated_at");
    if (updatedAtIndex != -1) {
      updated_at = cursor.getLong(updatedAtIndex);
    }
  }

  /**
   * Protected, yet CREATOR can call it from inside the class. The read order matches
   * writeToParcel: base data, topic_id, status, then the two timestamps.
   */
  protected TopicState(Parcel in) {
    super(in);
    topic_id = in.readInt();
    status = in.readString();
    created_at = in.readLong();
    updated_at = in.readLong();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getTopicId() {
    return topic_id;
  }

  public void setTopicId(int topic_id) {
    this.topic_id = topic_id;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public long getCreatedAt() {
    return created_at;
  }

  public void setCreatedAt(long created_at) {
    this.created_at = created_at;
  }

  public long getUpdatedAt() {
    return updated_at;
  }

  public void setUpdatedAt(long updated_at) {
    this.updated_at = updated_at;
  }

  /**
   * Adds the four fields to the base values under the same names the Cursor constructor reads
   * back.
   */
  @Override
  public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("topic_id", topic_id);
    contentValues.put("status", status);
    contentValues.put("created_at", created_at);
    contentValues.put("updated_at", updated_at);
    return contentValues;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.TopicStates.CONTENT_URI;
  }

  /**
   * Writes inherited data first, then topic_id, status, created_at and updated_at, the order the
   * Parcel constructor expects.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    super.writeToParcel(parcel, flags);
    parcel.writeInt(topic_id);
    parcel.writeString(status);
    parcel.writeLong(created_at);
    parcel.writeLong(updated_at);
  }
}
