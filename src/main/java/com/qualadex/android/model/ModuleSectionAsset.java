/*
 * Models one section of a learning module, linked to it by learning_module_id and placed by order.
 * Its own columns move between the module_sections table and the object through the Cursor
 * constructor and getContentValues, and through a parcel via the Parcel constructor and
 * writeToParcel. The section's assets are a separate list of AssetAssociation that comes only from
 * setSectionAssets.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A section of a learning module: its description and completion page, and its assets (asset
 * associations, some of them groupings of further assets).
 */
@Api(path = "module_sections")
@AssetType(type = "ModuleSection")
public class ModuleSectionAsset extends BaseAsset {

    /**
     * Required by Parcelable; LearningModuleAsset uses it to rebuild its list of sections from a
     * parcel.
     */
    public static final Parcelable.Creator<ModuleSectionAsset> CREATOR = new Parcelable.Creator<ModuleSectionAsset>() {
        @Override
        public ModuleSectionAsset createFromParcel(Parcel in) {
            return new ModuleSectionAsset(in);
        }

        @Override
        public ModuleSectionAsset[] newArray(int size) {
            return new ModuleSectionAsset[size];
        }
    };

    @Expose
    private int learning_module_id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String completion_page_html;
    /**
     * The section's position in its module, held in the sort_order column on both read and write.
     */
    @Expose
    private int order;

    /**
     * Starts empty and is replaced, not copied, by setSectionAssets; getSectionAssets returns this
     * same list.
     */
    private ArrayList<AssetAssociation> sectionAssets = new ArrayList<>();

    public ModuleSectionAsset() {
        // Default constructor
    }

    public ModuleSectionAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("learning_module_id");
        if (index != -1) {
            learning_module_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("completion_page_html");
        if (index != -1) {
            completion_page_html = cursor.getString(index);
        }

        // The order field comes from sort_order. A cursor without that column leaves order at 0,
        // just as any missing column leaves its field at the default.
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
    }

    public ModuleSectionAsset(Parcel in) {
        super(in);
        // Reads the five fields in the order writeToParcel writes them after the base fields.
        learning_module_id = in.readInt();
        title = in.readString();
        description = in.readString();
        completion_page_html = in.readString();
        order = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Removes only the module_sections row with this id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert of getContentValues into the same table the delete targets.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the five stored fields to the base values, writing order as sort_order.
        ContentValues values = super.getContentValues();
        values.put("learning_module_id", learning_module_id);
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("sort_order", order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ModuleSections.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<AssetAssociation> getSectionAssets() {
        return sectionAssets;
    }

    public String getTitle() {
        return title;
    }

    public void setSectionAssets(ArrayList<AssetAssociation> sectionAssets) {
        this.sectionAssets = sectionAssets;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, matching super(in) in the Parcel constructor.
        // learning_module_id, title, description, completion_page_html and order then follow in
        // the order they are read.
        super.writeToParcel(dest, flags);
        dest.writeInt(learning_module_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completion_page_html);
        dest.writeInt(order);
    }
}
