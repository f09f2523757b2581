/*
 * Carries a category between the API, the category table and screens. From a cursor it reads the
 * stored columns plus a navigation destination that only a joined query provides, and
 * getContentValues writes back the stored columns without it. The category type and the user's
 * category state are never read from the cursor; they are attached through setters after loading.
 * Along with the navigation destination they survive parcelling, so a screen that receives the
 * category keeps them.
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
 * A category of content (a quiz, a flashcard deck, a chapter...), of a category type, possibly
 * within a parent category. Unpublished categories are shown to previewers only.
 */
@Api(path = "categories")
@AssetType(type = "Category")
public class CategoryAsset extends BaseAsset {

    /**
     * Restores a parcelled category, including its attached type and state, through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel in) {
            return new CategoryAsset(in);
        }

        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };

    @Expose
    private String name;
    @Expose
    private int parent_category_id;
    @Expose
    private int category_type_id;
    @Expose
    private int number;
    @Expose
    private boolean published;
    @Expose
    private boolean scratchpad_enabled;
    @Expose
    private String small_image_url;
    @Expose
    private String large_image_url;

    /** The destination of the category type's navigation item (when loaded with it). */
    private String navigationDestination;
    /**
     * Attached through setCategoryType and null until set; it is not stored in the category row.
     */
    private CategoryTypeAsset categoryType;
    /**
     * The user's state of this category, attached through setCategoryState; null when none is set.
     */
    private CategoryState categoryState;

    public CategoryAsset() {
        // Default constructor
    }

    public CategoryAsset(Cursor cursor) {
        super(cursor);

        // Each column is copied only if the query selected it (index not -1). Otherwise the field
        // keeps 0, false or null.
        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("parent_category_id");
        if (index != -1) {
            parent_category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_type_id");
        if (index != -1) {
            category_type_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("number");
        if (index != -1) {
            number = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("published");
        if (index != -1) {
            // Stored as an integer, so only 1 reads as true.
            published = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("scratchpad_enabled");
        if (index != -1) {
            scratchpad_enabled = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("small_image_url");
        if (index != -1) {
            small_image_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("large_image_url");
        if (index != -1) {
            large_image_url = cursor.getString(index);
        }

        // navigation_destination is not among the columns getContentValues writes. It is present
        // only when the query joins it in, and otherwise stays null.
        index = cursor.getColumnIndex("navigation_destination");
        if (index != -1) {
            navigationDestination = cursor.getString(index);
        }
    }

    /**
     * After super, reads in exactly the order writeToParcel writes: name, parent id, type id,
     * number, the two flag bytes, both image URLs, the navigation destination, then type and
     * state. A field added to one method must go in the same place in the other.
     */
    public CategoryAsset(Parcel in) {
        super(in);
        name = in.readString();
        parent_category_id = in.readInt();
        category_type_id = in.readInt();
        number = in.readInt();
        published = in.readByte() != 0;
        scratchpad_enabled = in.readByte() != 0;
        small_image_url = in.readString();
        large_image_url = in.readString();
        navigationDestination = in.readString();
        // Each nested parcelable is read with its own class's loader. A null written for a missing
        // type or state reads back as null.
        categoryType = in.readParcelable(CategoryTypeAsset.class.getClassLoader());
        categoryState = in.readParcelable(CategoryState.class.getClassLoader());
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only the category row, matched on id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // One insert with the stored columns; no delete is put ahead of it.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return operations;
    }

    /**
     * @return the user's state of the category, when loaded with it
     */
    @Nullable
    public CategoryState getCategoryState() {
        return categoryState;
    }

    /**
     * @return the category type, when loaded with it
     */
    @Nullable
    public CategoryTypeAsset getCategoryType() {
        return categoryType;
    }

    public int getCategoryTypeId() {
        return category_type_id;
    }

    @Override
    public ContentValues getContentValues() {
        // published and scratchpad_enabled are put as booleans, and the cursor constructor reads
        // them back as 1 for true. The navigation destination, type and state are not written.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("parent_category_id", parent_category_id);
        values.put("category_type_id", category_type_id);
        values.put("number", number);
        values.put("published", published);
        values.put("scratchpad_enabled", scratchpad_enabled);
        values.put("small_image_url", small_image_url);
        values.put("large_image_url", large_image_url);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    public String getLargeImageUrl() {
        return large_image_url;
    }

    public String getName() {
        return name;
    }

    public String getNavigationDestination() {
        return navigationDestination;
    }

    public int getNumber() {
        return number;
    }

    public int getParentCategoryId() {
        return parent_category_id;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    public boolean isScratchpadEnabled() {
        return scratchpad_enabled;
    }

    public void setCategoryState(@Nullable CategoryState categoryState) {
        this.categoryState = categoryState;
    }

    public void setCategoryType(@Nullable CategoryTypeAsset categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Sets only the stored type id; an attached categoryType object is not replaced.
     */
    public void setCategoryTypeId(int categoryTypeId) {
        category_type_id = categoryTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(parent_category_id);
        dest.writeInt(category_type_id);
        dest.writeInt(number);
        // Each boolean goes out as one byte and is read back as true when nonzero.
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeByte((byte) (scratchpad_enabled ? 1 : 0));
        dest.writeString(small_image_url);
        dest.writeString(large_image_url);
        dest.writeString(navigationDestination);
        // Written with the caller's flags. A null type or state is written as null and read back
        // as null.
        dest.writeParcelable(categoryType, flags);
        dest.writeParcelable(categoryState, flags);
    }
}
