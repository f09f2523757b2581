/*
 * Models a learning module with its content fields, the progress counters that come from queries,
 * and the sections and continue position that are filled in after loading. Stored fields go out
 * through getContentValues and come back through the Cursor constructor. totalItems and
 * viewedItems are only read from the cursor, while owned, completed, featuredImage and
 * moduleSectionAssets are set through setters. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order, and CurrentAsset is held by reference, so callers
 * change the position in place through setIndices.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A learning module: module sections of assets studied in order. Loaded with the user's progress
 * (items viewed of its total items), whether the user owns it and has completed it, and the asset
 * to continue with.
 */
@Api(path = "learning_modules")
@AssetType(type = "LearningModule")
public class LearningModuleAsset extends BaseAsset {

    /**
     * Required by Parcelable; rebuilds a module through the Parcel constructor.
     */
    public static final Parcelable.Creator<LearningModuleAsset> CREATOR = new Parcelable.Creator<LearningModuleAsset>() {
        @Override
        public LearningModuleAsset createFromParcel(Parcel in) {
            return new LearningModuleAsset(in);
        }

        @Override
        public LearningModuleAsset[] newArray(int size) {
            return new LearningModuleAsset[size];
        }
    };

    /**
     * The position of the asset to continue with: the module section, the asset of the section and,
     * if that asset is a grouping, the asset of the grouping (-1: none).
     */
    public static class CurrentAsset {
        /**
         * All three indices start at -1, so a module whose position was never set reports no
         * section, no asset and no grouping asset.
         */
        private int moduleSectionIndex = -1;
        private int sectionAssetIndex = -1;
        private int groupingAssetIndex = -1;

        public int getGroupingAssetIndex() {
            return groupingAssetIndex;
        }

        public int getModuleSectionIndex() {
            return moduleSectionIndex;
        }

        public int getSectionAssetIndex() {
            return sectionAssetIndex;
        }

        /**
         * A null section or grouping index becomes -1. For example, setIndices(2, 5, null) gives
         * section 2, asset 5 and no grouping asset. The section index is a primitive and is stored
         * as given.
         */
        public void setIndices(int moduleSectionIndex, @Nullable Integer sectionAssetIndex, @Nullable Integer groupingAssetIndex) {
            this.moduleSectionIndex = moduleSectionIndex;
            this.sectionAssetIndex = sectionAssetIndex != null ? sectionAssetIndex : -1;
            this.groupingAssetIndex = groupingAssetIndex != null ? groupingAssetIndex : -1;
        }
    }

    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String additional_information_html;
    @Expose
    private String completion_page_html;
    @Expose
    private int featured_attachment_id;

    /**
     * Progress counters read from the total_items and viewed_items columns. getContentValues does
     * not write them, so this class never stores them.
     */
    private int totalItems;
    private int viewedItems;
    private boolean owned;
    private boolean completed;
    /**
     * The attachment for featured_attachment_id, set through setFeaturedImage and null until then.
     */
    private AttachmentAsset featuredImage;
    private ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();
    /**
     * Final, and getCurrentAsset returns this object itself, so updates made through setIndices
     * are seen by every holder of this module.
     */
    private final CurrentAsset currentAsset = new CurrentAsset();

    public LearningModuleAsset() {
        // Default constructor
    }

    public LearningModuleAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("additional_information_html");
        if (index != -1) {
            additional_information_html = cursor.getString(index);
        }

        index = cursor.getColumnIndex("completion_page_html");
        if (index != -1) {
            completion_page_html = cursor.getString(index);
        }

        index = cursor.getColumnIndex("featured_attachment_id");
        if (index != -1) {
            featured_attachment_id = cursor.getInt(index);
        }

        // These two columns are not in getContentValues, so they come from the query's projection;
        // a projection without them leaves both counters at 0.
        index = cursor.getColumnIndex("total_items");
        if (index != -1) {
            totalItems = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("viewed_items");
        if (index != -1) {
            viewedItems = cursor.getInt(index);
        }
    }

    public LearningModuleAsset(Parcel in) {
        super(in);
        title = in.readString();
        description = in.readString();
        additional_information_html = in.readString();
        completion_page_html = in.readString();
        featured_attachment_id = in.readInt();
        totalItems = in.readInt();
        viewedItems = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        owned = in.readByte() != 0;
        completed = in.readByte() != 0;
        // Reads the featured image with AttachmentAsset's class loader; the result is null when
        // null was written.
        featuredImage = in.readParcelable(AttachmentAsset.class.getClassLoader());
        // Rebuilds each section with ModuleSectionAsset.CREATOR, which reads the section's own
        // fields in the order that section wrote them.
        moduleSectionAssets = in.createTypedArrayList(ModuleSectionAsset.CREATOR);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the learning_modules row. Sections live in their own table, which this
        // method does not touch.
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

    public String getAdditionalInformationHtml() {
        return additional_information_html;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the five exposed fields are added to the base values; progress, ownership,
        // completion and the loaded children stay out of the table.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("additional_information_html", additional_information_html);
        values.put("completion_page_html", completion_page_html);
        values.put("featured_attachment_id", featured_attachment_id);
        return values;
    }

    public CurrentAsset getCurrentAsset() {
        return currentAsset;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public int getFeaturedAttachmentId() {
        return featured_attachment_id;
    }

    public AttachmentAsset getFeaturedImage() {
        return featuredImage;
    }

    /**
     * Returns the list itself, not a copy. It starts empty and is replaced by
     * setModuleSectionAssets.
     */
    public ArrayList<ModuleSectionAsset> getModuleSectionAssets() {
        return moduleSectionAssets;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public int getViewedItems() {
        return viewedItems;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setFeaturedImage(AttachmentAsset featuredImage) {
        this.featuredImage = featuredImage;
    }

    public void setModuleSectionAssets(ArrayList<ModuleSectionAsset> moduleSectionAssets) {
        this.moduleSectionAssets = moduleSectionAssets;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor. Moving or adding a
        // field means changing both, or every later value is read into the wrong field.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(additional_information_html);
        dest.writeString(completion_page_html);
        dest.writeInt(featured_attachment_id);
        dest.writeInt(totalItems);
        dest.writeInt(viewedItems);
        dest.writeByte((byte) (owned ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeParcelable(featuredImage, flags);
        dest.writeTypedList(moduleSectionAssets);
    }
}
