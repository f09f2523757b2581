/*
 * Represents one attachment and converts it between four forms: fields marked @Expose for Gson,
 * SQLite rows read through a Cursor, ContentValues and ContentProviderOperations for the content
 * provider, and Android Parcels. The Cursor constructor reads whichever columns the chosen
 * projection supplies, derives duration from content_meta, and builds the nested AttachmentState
 * from the same row. getContentValues feeds the single insert operation, while deletion also
 * clears link rows in two join tables. Association fields, custom name and image, source
 * properties and the load flag are kept in memory and parcels but are not written to the
 * attachments table.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "attachments")
@AssetType(type = "Attachment")
public class AttachmentAsset extends BaseAsset implements Imagery, AssetAssociable {
    /**
     * Base column list for attachment queries; the first entry is produced by
     * DatabaseContractHelper from the id column, and the rest are the table columns the Cursor
     * constructor looks up by name.
     */
    public static final String[] PROJECTION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.id",
            "attachments.name",
            "attachments.content_file_name",
            "attachments.content_content_type",
            "attachments.content_file_size",
            "attachments.content_updated_at",
            "attachments.content_meta",
            "attachments.created_at",
            "attachments.updated_at",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_custom_preview_url",
            "attachments.large_custom_preview_url"
    };
    /**
     * Appends the four attachment_states columns to PROJECTION so one joined row can fill both
     * this asset and, through new AttachmentState(cursor), its nested state.
     */
    public static final String[] PROJECTION_WITH_STATE = ArrayUtils.addAll(PROJECTION, new String[] {
            "attachment_states.attachment_id",
            "attachment_states.elapsed_seconds",
            "attachment_states.current_timestamp",
            "attachment_states.total_time"
    });

    /**
     * Aliases the asset_associations columns to exactly the names the Cursor constructor searches
     * for (asset_association_button_text, asset_association_order,
     * asset_association_asset_a_context); renaming an alias here silently leaves that field at its
     * default.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.content_content_type",
            "attachments.content_meta",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_custom_preview_url",
            "attachments.large_custom_preview_url",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };
    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor, which must read
     * fields in the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel(Parcel in) {
            return new AttachmentAsset(in);
        }

        @Override
        public AttachmentAsset[] newArray(int size) {
            return new AttachmentAsset[size];
        }
    };

    /**
     * Source-only annotation grouping two int size constants, SMALL = 0 and LARGE = 1, for use as
     * typed int values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageSize {
        int SMALL = 0;
        int LARGE = 1;
    }

    /**
     * Starts true for every new instance; it is parceled as a single byte and takes part in equals
     * and hashCode.
     */
    private boolean loadFromStorage = true;

    /**
     * Kept only in memory and parcels; it is never written to ContentValues.
     */
    private HashMap<String, String> sourceProperties = new HashMap<>();

    /**
     * Never null after the default constructor; the Cursor constructor replaces it with a state
     * read from the same row.
     */
    private AttachmentState attachmentState = new AttachmentState();

    @Expose
    private String name;

    @Expose
    private String content_file_name;

    @Expose
    private String content_content_type;

    @Expose
    private long content_file_size;

    @Expose
    private String content_updated_at;

    /**
     * Stored as parsed JSON so the duration can be derived from it when loading from the database.
     */
    @Expose
    private JsonElement content_meta;

    private long duration;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    @Expose
    private String url;

    @Expose
    private String small_content_url;

    @Expose
    private String large_content_url;

    @Expose
    private String small_custom_preview_url;

    @Expose
    private String large_custom_preview_url;

    /**
     * Filled only when the query uses PROJECTION_ASSET_ASSOCIATION aliases; otherwise they keep
     * their defaults (null, 0, null).
     */
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;

    /**
     * Client-side overrides with no database column; they survive only through parcels.
     */
    private String customName;
    private String customImageUrl;

    public AttachmentAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes the attachment row by id; the two following deletes remove rows that link this
        // attachment id in the purchase-order and flashcard join tables, so no link rows point at
        // a missing attachment.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection(
                        "id=?",
                        new String[] {String.valueOf(getId())}
                )
                .build());
        // Remove relation record to Attachments table data.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI))
                .withSelection(
                        "attachment_id=?",
                        new String[] {String.valueOf(getId())}
                )
                .build());
        // Remove relation record to Attachments table data.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsAttachments.CONTENT_URI))
                .withSelection(
                        "attachment_id=?",
                        new String[] {String.valueOf(getId())}
                )
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One insert built from getContentValues, so any column that must be persisted has to be
        // added there.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AttachmentAsset that = (AttachmentAsset) o;
        // Compares every field, including in-memory ones such as customName, sourceProperties and
        // attachmentState, so two copies of the same database row differ once any of these
        // diverge; keep this list in step with hashCode.
        return loadFromStorage == that.loadFromStorage && content_file_size == that.content_file_size && created_at == that.created_at && updated_at == that.updated_at && asset_association_order == that.asset_association_order && Objects.equals(name, that.name) && Objects.equals(content_file_name, that.content_file_name) && Objects.equals(content_content_type, that.content_content_type) && Objects.equals(content_updated_at, that.content_updated_at) && Objects.equals(content_meta, that.content_meta) && Objects.equals(url, that.url) && Objects.equals(small_content_url, that.small_content_url) && Objects.equals(large_content_url, that.large_content_url) && Objects.equals(small_custom_preview_url, that.small_custom_preview_url) && Objects.equals(large_custom_preview_url, that.large_custom_preview_url) && Objects.equals(asset_association_button_text, that.asset_association_button_text) && Objects.equals(asset_association_asset_a_context, that.asset_association_asset_a_context) && Objects.equals(customName, that.customName) && Objects.equals(customImageUrl, that.customImageUrl) && Objects.equals(duration, that.duration) && Objects.equals(sourceProperties, that.sourceProperties) && Objects.equals(attachmentState, that.attachmentState);
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    /**
     * The association interface identifies the asset by the same id used for database selection.
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    @Nullable
    public String getContentContentType() {
        return content_content_type;
    }

    public String getContentFileName() {
        return content_file_name;
    }

    public long getContentFileSize() {
        return content_file_size;
    }

    public JsonElement getContentMeta() {
        return content_meta;
    }

    public String getContentUpdatedAt() {
        return content_updated_at;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values and adds the attachment columns; association fields,
        // custom fields, duration and state are left out on purpose of this table.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("content_file_name", content_file_name);
        values.put("content_content_type", content_content_type);
        values.put("content_file_size", content_file_size);
        values.put("content_updated_at", content_updated_at);
        // content_meta is stored as a JSON string produced by Gson, which the Cursor constructor
        // later turns back into a JsonElement with JsonParser.
        values.put("content_meta", new Gson().toJson(content_meta));
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("url", url);
        values.put("small_content_url", small_content_url);
        values.put("large_content_url", large_content_url);
        values.put("small_custom_preview_url", small_custom_preview_url);
        values.put("large_custom_preview_url", large_custom_preview_url);
        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public String getCustomImageUrl() {
        return customImageUrl;
    }

    public String getCustomName() {
        return customName;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    public long getDuration() {
        return duration;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    public String getLargeCustomPreviewUrl() {
        return large_custom_preview_url;
    }

    public String getName() {
        return name;
    }

    public String getSmallContentUrl() {
        return small_content_url;
    }

    public String getSmallCustomPreviewUrl() {
        return small_custom_preview_url;
    }

    public HashMap<String, String> getSourceProperties() {
        return sourceProperties;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal objects give equal hashes; update both
        // together.
        return Objects.hash(super.hashCode(), loadFromStorage, name, content_file_name, content_content_type, content_file_size, content_updated_at, content_meta, created_at, updated_at, url, small_content_url, large_content_url, small_custom_preview_url, large_custom_preview_url, asset_association_button_text, asset_association_order, asset_association_asset_a_context, customName, customImageUrl, duration, sourceProperties, attachmentState);
    }

    @Override
    public boolean isLoadFromStorage() {
        return loadFromStorage;
    }

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    public void setAttachmentState(AttachmentState attachmentState) {
        this.attachmentState = attachmentState;
    }

    public void setContentContentType(String content_content_type) {
        this.content_content_type = content_content_type;
    }

    public void setContentFileName(String content_file_name) {
        this.content_file_name = content_file_name;
    }

    public void setContentFileSize(long content_file_size) {
        this.content_file_size = content_file_size;
    }

    public void setContentMeta(JsonElement content_meta) {
        this.content_meta = content_meta;
    }

    public void setContentUpdatedAt(String content_updated_at) {
        this.content_updated_at = content_updated_at;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setCustomImageUrl(String customImageUrl) {
        this.customImageUrl = customImageUrl;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLargeContentUrl(String large_content_url) {
        this.large_content_url = large_content_url;
    }

    public void setLargeCustomPreviewUrl(String large_custom_preview_url) {
        this.large_custom_preview_url = large_custom_preview_url;
    }

    public void setLoadFromStorage(boolean loadFromStorage) {
        this.loadFromStorage = loadFromStorage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSmallContentUrl(String small_content_url) {
        this.small_content_url = small_content_url;
    }

    public void setSmallCustomPreviewUrl(String small_custom_preview_url) {
        this.small_custom_preview_url = small_custom_preview_url;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Base fields go first; the Parcel constructor calls super(in) before reading, so the two
        // orders must match field by field.
        super.writeToParcel(parcel, flags);
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(small_content_url);
        parcel.writeString(large_content_url);
        parcel.writeString(small_custom_preview_url);
        parcel.writeString(large_custom_preview_url);
        parcel.writeString(customName);
        parcel.writeString(customImageUrl);
        parcel.writeLong(duration);
        // The HashMap goes in as a Serializable and is read back with an unchecked cast in the
        // Parcel constructor.
        parcel.writeSerializable(sourceProperties);
        parcel.writeParcelable(attachmentState, flags);
        parcel.writeString(content_file_name);
        parcel.writeString(content_content_type);
        parcel.writeLong(content_file_size);
        parcel.writeString(content_updated_at);
        // JSON metadata travels as its string form; a null element is written as a null string so
        // the reader can restore null instead of parsing it.
        parcel.writeString(content_meta == null ? null : content_meta.toString());
        parcel.writeLong(created_at);
        parcel.writeLong(updated_at);
        parcel.writeString(asset_association_button_text);
        parcel.writeInt(asset_association_order);
        parcel.writeString(asset_association_asset_a_context);
        // Booleans are written as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        parcel.writeByte((byte) (loadFromStorage ? 1 : 0));
    }

    /**
     * Each column is optional: getColumnIndex returns -1 when the projection lacks it, leaving the
     * field at its default, which lets the same constructor serve PROJECTION,
     * PROJECTION_WITH_STATE and PROJECTION_ASSET_ASSOCIATION.
     */
    public AttachmentAsset(Cursor cursor) {
        super(cursor);
        int columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("content_file_name");
        if (columnIndex != -1) {
            content_file_name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("content_content_type");
        if (columnIndex != -1) {
            content_content_type = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("content_file_size");
        if (columnIndex != -1) {
            content_file_size = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("content_updated_at");
        if (columnIndex != -1) {
            content_updated_at = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("content_meta");
        // A NULL column is skipped so JsonParser is never given a null string; in that case both
        // content_meta and duration keep their defaults.
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            content_meta = JsonParser.parseString(cursor.getString(columnIndex));
            // Duration comes from the parsed metadata through Utils, so it is recalculated on
            // every load instead of being stored.
            duration = Utils.getAttachmentDurationMillis(content_meta);
        }
        columnIndex = cursor.getColumnIndex("created_at");
        if (columnIndex != -1) {
            created_at = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("updated_at");
        if (columnIndex != -1) {
            updated_at = cursor.getLong(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("url");
        if (columnIndex != -1) {
            url = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("small_content_url");
        if (columnIndex != -1) {
            small_content_url = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("large_content_url");
        if (columnIndex != -1) {
            large_content_url = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("small_custom_preview_url");
        if (columnIndex != -1) {
            small_custom_preview_url = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("large_custom_preview_url");
        if (columnIndex != -1) {
            large_custom_preview_url = cursor.getString(columnIndex);
        }
        // These three names are the aliases defined in PROJECTION_ASSET_ASSOCIATION, not raw table
        // columns.
        columnIndex = cursor.getColumnIndex("asset_association_button_text");
        if (columnIndex != -1) {
            asset_association_button_text = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_association_order");
        if (columnIndex != -1) {
            asset_association_order = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("asset_association_asset_a_context");
        if (columnIndex != -1) {
            asset_association_asset_a_context = cursor.getString(columnIndex);
        }
        // Built from the same cursor row; with a projection lacking state columns it keeps the
        // values AttachmentState gets when those columns are absent.
        attachmentState = new AttachmentState(cursor);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means inserting
     * it at the same position in both methods.
     */
    public AttachmentAsset(Parcel in) {
        super(in);
        url = in.readString();
        name = in.readString();
        small_content_url = in.readString();
        large_content_url = in.readString();
        small_custom_preview_url = in.readString();
        large_custom_preview_url = in.readString();
        customName = in.readString();
        customImageUrl = in.readString();
        duration = in.readLong();
        // Unchecked cast matching the Serializable HashMap written in writeToParcel.
        sourceProperties = (HashMap<String, String>) in.readSerializable();
        attachmentState = in.readParcelable(AttachmentState.class.getClassLoader());
        content_file_name = in.readString();
        content_content_type = in.readString();
        content_file_size = in.readLong();
        content_updated_at = in.readString();
        // A null string means no metadata was present; otherwise the text is parsed back, so an
        // object written as a JSON string returns as an equal JsonElement.
        String meta = in.readString();
        content_meta = meta == null ? null : JsonParser.parseString(meta);
        created_at = in.readLong();
        updated_at = in.readLong();
        asset_association_button_text = in.readString();
        asset_association_order = in.readInt();
        asset_association_asset_a_context = in.readString();
        // Any non-zero byte restores true, matching the 1 or 0 written by writeToParcel.
        loadFromStorage = in.readByte() != 0;
    }
}
