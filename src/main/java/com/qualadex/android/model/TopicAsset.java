/*
 * Models a topic node in a tree described by parent_id and a dot-separated path of ids, and
 * converts it between Cursor rows, Parcels and ContentValues for the Topics content URI. Several
 * column projections feed one Cursor constructor, which reads each column by name only when it is
 * present. Joined or aliased columns such as root_id, root_title, category_id, status and the
 * asset_association values land in fields that getContentValues never writes back. Only the synced
 * topic columns are inserted. UI-only fields such as expanded, subTopics and assetAssociables live
 * only in memory, and part of the joined fields travel through the Parcel.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "topics")
@AssetType(type = "Topic")
public class TopicAsset extends BaseAsset implements AssetAssociable {

    /**
     * These names equal the aliases the projections produce and the strings the Cursor constructor
     * looks up.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String ROOT_ID = "root_id";
    public static final String ROOT_TITLE = "root_title";
    public static final String STATUS = "status";

    /**
     * Base topic columns. The first entry comes from
     * DatabaseContractHelper.formatQueryDistinctParameter applied to topics.id, and the rest map
     * to fields the Cursor constructor fills.
     */
    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.id",
            "topics.parent_id",
            "topics.title",
            "topics.content",
            "topics.sort_order",
            "topics.path",
            "topics.topic_type",
            "topics.created_at",
            "topics.updated_at"};

    /**
     * ArrayUtils.add returns a new array, so PROJECTION keeps its ten entries. This array has
     * eleven, ending with topic_states.status for the status field.
     */
    public static final String[] PROJECTION_STATE = ArrayUtils.add(PROJECTION, "topic_states.status");

    /**
     * Columns for results joined with the root topic, product associations, categories and topic
     * state. For a child topic, root_id is the path prefix before the first dot: for path 12.34,
     * INSTR returns 3 and SUBSTR(path, 0, 3) yields 12. A top-level topic, with parent_id 0, uses
     * its own id.
     */
    public static final String[] PROJECTION_FTS = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.parent_id",
            "topics.title",
            "topics.topic_type",
            "topics.path",
            "CASE WHEN topics.parent_id != 0 THEN SUBSTR(topics.path, 0, INSTR(topics.path, '.')) ELSE topics.id END AS root_id",
            "topics_root.title AS root_title",
            "product_associations.category_id",
            "product_associations.sort_order",
            "product_associations.visibility",
            "categories.category_type_id",
            "topic_states.status"};

    /**
     * The aliases category_id and status match the names the Cursor constructor looks up, filling
     * categoryId and status for list rows.
     */
    public static final String[] PROJECTION_CATEGORY_LIST = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id AS id"),
            "topics.title",
            "topics.topic_type",
            "categories.id AS category_id",
            "topic_states.status AS status"};

    /**
     * The three asset_associations aliases match the Cursor constructor's lookups, which back the
     * AssetAssociable getters.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.title",
            "topics.content",
            "topics.topic_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context",
    };

    @Expose
    private int parent_id;

    @Expose
    private String title;

    @Expose
    private String content;

    /**
     * Stored and read under the column name sort_order, not order.
     */
    @Expose
    private int order;

    /**
     * Dot-separated topic ids, which getPathAsList turns into integers.
     */
    @Expose
    private String path;

    @Expose
    private String topic_type;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * Fields from here down are not exposed to Gson and are not written by getContentValues. They
     * are filled from joined cursor columns or by callers.
     */
    private boolean expanded = false;
    private int categoryId;
    private String status;
    private int rootId;
    private String rootTitle;
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;
    private long topicStateMobileCreatedAt;
    /**
     * Starts as an empty list rather than null, but setAssetAssociables can replace it with any
     * list, null included.
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
    private AssetAssociable assetAssociablePrimary;

    /**
     * Null until setSubTopics is called, because no constructor fills it.
     */
    private ArrayList<TopicAsset> subTopics;

    private String categoryName;

    private String subTopicPath;

    public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {
        @Override
        public TopicAsset createFromParcel(Parcel in) {
            return new TopicAsset(in);
        }

        @Override
        public TopicAsset[] newArray(int size) {
            return new TopicAsset[size];
        }
    };

    public TopicAsset() {
        // Default constructor
    }

    /**
     * Creates a topic of the given type.
     *
     * @param topic_type topic type
     */
    public TopicAsset(@NonNull String topic_type) {
        this.topic_type = topic_type;
    }

    /**
     * Returns copy of TopicAsset with some values.
     */
    public TopicAsset(@NonNull TopicAsset topicAsset) {
        // Copies only id, tree position, text, type, expansion, category and status. created_at,
        // updated_at, the root fields and the asset-association fields keep their defaults of 0 or
        // null. assetAssociables is a fresh empty list, so the copy shares no list with the
        // source.
        id = topicAsset.id;
        parent_id = topicAsset.parent_id;
        title = topicAsset.title;
        content = topicAsset.content;
        order = topicAsset.order;
        path = topicAsset.path;
        topic_type = topicAsset.topic_type;
        expanded = topicAsset.expanded;
        categoryId = topicAsset.categoryId;
        status = topicAsset.status;
    }

    /**
     * Reads each column only if the cursor carries it, so the same constructor serves every
     * projection above. An absent column leaves its field at 0 or null. The sort_order column
     * feeds order, and mobile_created_at feeds topicStateMobileCreatedAt.
     */
    public TopicAsset(Cursor cursor) {
        super(cursor);

        int parentIdIndex = cursor.getColumnIndex("parent_id");
        if (parentIdIndex != -1) {
            parent_id = cursor.getInt(parentIdIndex);
        }

        int titleIndex = cursor.getColumnIndex("title");
        if (titleIndex != -1) {
            title = cursor.getString(titleIndex);
        }

        int contentIndex = cursor.getColumnIndex("content");
        if (contentIndex != -1) {
            content = cursor.getString(contentIndex);
        }

        int sortOrderIndex = cursor.getColumnIndex("sort_order");
        if (sortOrderIndex != -1) {
            order = cursor.getInt(sortOrderIndex);
        }

        int pathIndex = cursor.getColumnIndex("path");
        if (pathIndex != -1) {
            path = cursor.getString(pathIndex);
        }

        int topicTypeIndex = cursor.getColumnIndex("topic_type");
        if (topicTypeIndex != -1) {
            topic_type = cursor.getString(topicTypeIndex);
        }

        int createdAtIndex = cursor.getColumnIndex("created_at");
        if (createdAtIndex != -1) {
            created_at = cursor.getLong(createdAtIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }

        int categoryIdIndex = cursor.getColumnIndex("category_id");
        if (categoryIdIndex != -1) {
            categoryId = cursor.getInt(categoryIdIndex);
        }

        int statusIndex = cursor.getColumnIndex("status");
        if (statusIndex != -1) {
            status = cursor.getString(statusIndex);
        }

        int rootIdIndex = cursor.getColumnIndex("root_id");
        if (rootIdIndex != -1) {
            rootId = cursor.getInt(rootIdIndex);
        }

        int rootTitleIndex = cursor.getColumnIndex("root_title");
        if (rootTitleIndex != -1) {
            rootTitle = cursor.getString(rootTitleIndex);
        }

        // AssetAssociation fields
        int assetAssociationButtonTextIndex = cursor.getColumnIndex("asset_association_button_text");
        if (assetAssociationButtonTextIndex != -1) {
            asset_association_button_text = cursor.getString(assetAssociationButtonTextIndex);
        }

        int assetAssociationOrderIndex = cursor.getColumnIndex("asset_association_order");
        if (assetAssociationOrderIndex != -1) {
            asset_association_order = cursor.getInt(assetAssociationOrderIndex);
        }

        int assetAssociationAssetAContextIndex = cursor.getColumnIndex("asset_association_asset_a_context");
        if (assetAssociationAssetAContextIndex != -1) {
            asset_association_asset_a_context = cursor.getString(assetAssociationAssetAContextIndex);
        }

        int mobileCreatedAtIndex = cursor.getColumnIndex("mobile_created_at");
        if (mobileCreatedAtIndex != -1) {
            topicStateMobileCreatedAt = cursor.getLong(mobileCreatedAtIndex);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. expanded, categoryName, subTopics,
     * topicStateMobileCreatedAt and the asset-association fields are not in the Parcel, so they
     * come back at their defaults.
     */
    public TopicAsset(Parcel in) {
        super(in);
        parent_id = in.readInt();
        title = in.readString();
        content = in.readString();
        order = in.readInt();
        path = in.readString();
        topic_type = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        categoryId = in.readInt();
        status = in.readString();
        rootId = in.readInt();
        rootTitle = in.readString();
        subTopicPath = in.readString();
    }

    /**
     * Splits on a literal dot and parses each piece as an int. Pieces that fail to parse are
     * skipped after their stack trace is printed. For example, 3.17.42 gives [3, 17, 42], 3..x
     * gives [3], and null gives an empty list.
     */
    public static ArrayList<Integer> getPathAsList(String path) {
        ArrayList<Integer> pathList = new ArrayList<>();
        if (path != null) {
            // The dot is escaped because split takes a regular expression, in which an unescaped
            // dot matches any character.
            String[] pathListUnparsed = path.split("\\.");
            for (String s : pathListUnparsed) {
                try {
                    pathList.add(Integer.parseInt(s));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pathList;
    }

    /**
     * Returns one delete operation that selects id=? with this topic's id.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> databaseOperations = new ArrayList<>();
        databaseOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return databaseOperations;
    }

    /**
     * The insert values come from getContentValues, so only the synced topic columns are written.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> databaseOperations = new ArrayList<>();
        databaseOperations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).
                withValues(getContentValues()).build());
        return databaseOperations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AssetAssociable getAssetAssociablePrimary() {
        return assetAssociablePrimary;
    }

    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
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
     * Uses the topic's own inherited id as its AssetAssociable identity.
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Writes order under sort_order to match the Cursor constructor. The UI and join fields are
     * left out.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("parent_id", parent_id);
        contentValues.put("title", title);
        contentValues.put("content", content);
        contentValues.put("sort_order", order);
        contentValues.put("path", path);
        contentValues.put("topic_type", topic_type);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);
        return contentValues;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Topics.CONTENT_URI;
    }

    public int getOrder() {
        return order;
    }

    public int getParentId() {
        return parent_id;
    }

    public String getPath() {
        return path;
    }

    public int getRootId() {
        return rootId;
    }

    public String getRootTitle() {
        return rootTitle;
    }

    public String getStatus() {
        return status;
    }

    public String getSubTopicPath() {
        return subTopicPath;
    }

    public ArrayList<TopicAsset> getSubTopics() {
        return subTopics;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicStateMobileCreatedAt() {
        return topicStateMobileCreatedAt;
    }

    public String getTopicType() {
        return topic_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    /**
     * Depends only on the inherited hash code. Objects.hash wraps it as 31 plus that value, so a
     * base hash of 5 yields 36 and no topic field changes the result.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode());
    }

    /**
     * @return highlightable
     */
    @Override
    public boolean isHighlightable() {
        // Every topic reports itself highlightable, whatever its fields hold.
        return true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setAssetAssociablePrimary(AssetAssociable assetAssociablePrimary) {
        this.assetAssociablePrimary = assetAssociablePrimary;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    @Override
    public void setAssetAssociationButtonText(String asset_association_button_text) {
        this.asset_association_button_text = asset_association_button_text;
    }

    @Override
    public void setAssetAssociationOrder(int asset_association_order) {
        this.asset_association_order = asset_association_order;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public void setRootTitle(String rootTitle) {
        this.rootTitle = rootTitle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubTopicPath(String subTopicPath) {
        this.subTopicPath = subTopicPath;
    }

    public void setSubTopics(ArrayList<TopicAsset> subTopics) {
        this.subTopics = subTopics;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicStateMobileCreatedAt(long topicStateMobileCreatedAt) {
        this.topicStateMobileCreatedAt = topicStateMobileCreatedAt;
    }

    public void setTopicType(String topic_type) {
        this.topic_type = topic_type;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * True only for a top-level topic whose type equals Standard, ignoring case. Type standard
     * with parent_id 0 passes, and the same type with parent_id 7 fails. A null topic_type also
     * fails, since equalsIgnoreCase(null) is false.
     */
    public boolean supportsViewPager() {
        return "Standard".equalsIgnoreCase(this.topic_type) && this.parent_id == 0;
    }

    /**
     * The field order here is the Parcel layout the Parcel constructor reads back: base data
     * first, then parent_id through subTopicPath.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(parent_id);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeInt(order);
        parcel.writeString(path);
        parcel.writeString(topic_type);
        parcel.writeLong(created_at);
        parcel.writeLong(updated_at);
        parcel.writeInt(categoryId);
        parcel.writeString(status);
        parcel.writeInt(rootId);
        parcel.writeString(rootTitle);
        parcel.writeString(subTopicPath);
    }
}
