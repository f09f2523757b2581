/*
 * Holds one discussion message as received from the discussions API, plus in-memory tree state for
 * display. The @Expose fields are the wire data: only they are written to a Parcel, and only they
 * appear in the Gson JSON produced by toString. isTopLevel, replies, isExpanded and flashcardAsset
 * are never parcelled, so after a Parcel round trip they come back at their defaults (false, an
 * empty list, null). writeToParcel and the private Parcel constructor must read and write the same
 * fields in the same order.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

@Api(path = "discussions")
@SuppressWarnings("unused")
public class DiscussionAsset extends Asset {

    /**
     * Android uses this to rebuild instances from a Parcel through the private Parcel constructor;
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<DiscussionAsset> CREATOR = new Parcelable.Creator<DiscussionAsset>() {
        @Override
        public DiscussionAsset createFromParcel(Parcel in) {
            return new DiscussionAsset(in);
        }

        @Override
        public DiscussionAsset[] newArray(int size) {
            return new DiscussionAsset[size];
        }
    };

    /**
     * View-side state that is not parcelled or serialized; replies starts empty rather than null,
     * so callers can add children without a null check.
     */
    public boolean isTopLevel;
    public ArrayList<DiscussionAsset> replies = new ArrayList<>();
    public boolean isExpanded;

    public FlashcardAsset flashcardAsset;

    @Expose
    private int id;
    @Expose
    private int user_id;
    @Expose
    private int resource_id;
    @Expose
    private String resource_type;
    @Expose
    private String message;
    @Expose
    private String path;
    /**
     * Boxed so a message with no parent can hold null; writeValue/readValue below keep that null
     * across a Parcel.
     */
    @Expose
    private Integer parent_id;
    @Expose
    private String user_first_name;
    @Expose
    private String user_last_name;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    public long getCreatedAt() {
        return created_at;
    }

    /**
     * Builds "First L" from the name fields, keeping only the last name's initial. For example
     * "Ada" and "Lovelace" give "Ada L", only "Lovelace" gives "L", and two empty or null names
     * give "".
     */
    public String getDisplayName() {
        StringBuilder builder = new StringBuilder();
        boolean hasFirstName = !TextUtils.isEmpty(user_first_name);
        boolean hasLastName = !TextUtils.isEmpty(user_last_name);

        if (hasFirstName) {
            builder.append(user_first_name);
        }

        // The space is added only when both parts exist, so a single name never gets a leading or
        // trailing blank.
        if (hasFirstName && hasLastName) {
            builder.append(" ");
        }

        if (hasLastName) {
            // Last-initial only.
            builder.append(user_last_name.charAt(0));
        }

        return builder.toString();
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public Integer getParentId() {
        return parent_id;
    }

    public String getPath() {
        return path;
    }

    public int getResourceId() {
        return resource_id;
    }

    public String getResourceType() {
        return resource_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    public int getUserId() {
        return user_id;
    }

    public String getUserLastName() {
        return user_last_name;
    }

    public void setCreatedAt(long createdAt) {
        created_at = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParentId(Integer parent_id) {
        this.parent_id = parent_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setResourceId(int resourceId) {
        resource_id = resourceId;
    }

    public void setResourceType(String resourceType) {
        resource_type = resourceType;
    }

    public void setUpdatedAt(long updatedAt) {
        updated_at = updatedAt;
    }

    public void setUserFirstName(String userFirstName) {
        user_first_name = userFirstName;
    }

    public void setUserId(int userId) {
        user_id = userId;
    }

    public void setUserLastName(String userLastName) {
        user_last_name = userLastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, because a Parcel is read back
     * positionally.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeInt(resource_id);
        dest.writeString(resource_type);
        dest.writeString(message);
        dest.writeString(path);
        // writeValue is used instead of writeInt because parent_id may be null.
        dest.writeValue(parent_id);
        dest.writeString(user_first_name);
        dest.writeString(user_last_name);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    public DiscussionAsset() {
    }

    private DiscussionAsset(Parcel in) {
        id = in.readInt();
        user_id = in.readInt();
        resource_id = in.readInt();
        resource_type = in.readString();
        message = in.readString();
        path = in.readString();
        // readValue returns an Object, so it is cast back to Integer; a null written above comes
        // back as null.
        parent_id = (Integer) in.readValue(Integer.class.getClassLoader());
        user_first_name = in.readString();
        user_last_name = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public String toString() {
        // Only @Expose fields are included, so the view-state fields and replies stay out of the
        // JSON; a new Gson is built on every call.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }
}
