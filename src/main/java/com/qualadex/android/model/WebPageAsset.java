/*
 * Maps a web page record between JSON, an Android Parcel, a database Cursor and content-provider
 * operations. Title and content travel through all of these. The url travels only through the
 * Parcel. Category ids travel through JSON, the Parcel and the insert operations, where each id
 * becomes a row in the category-to-web-page link table. Deletes remove the page row and its link
 * rows in one batch. The Parcel constructor and writeToParcel must handle the same fields in the
 * same order after the superclass part.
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

@Api(path = "web_pages")
@AssetType(type = "WebPage")
public class WebPageAsset extends BaseAsset {

    /**
     * Rebuilds instances through the Parcel constructor, so that constructor's read order must
     * track writeToParcel.
     */
    public static final Parcelable.Creator<WebPageAsset> CREATOR = new Parcelable.Creator<WebPageAsset>() {
        @Override
        public WebPageAsset createFromParcel(Parcel in) {
            return new WebPageAsset(in);
        }

        @Override
        public WebPageAsset[] newArray(int size) {
            return new WebPageAsset[size];
        }
    };

    /**
     * Defaults to an empty array, so an insert without categories adds only the page row. A null
     * set through setCategoryIds would make the insert loop throw NullPointerException.
     */
    @Expose
    private int[] category_ids = new int[] {};

    @Expose
    private String title;

    @Expose
    private String content;

    /**
     * Not exposed to JSON, not read from a Cursor and not put in content values, so it survives
     * only through the Parcel.
     */
    private String url;

    /**
     * Held only in memory: it is neither parceled, exposed to JSON nor stored in the database.
     */
    private int categoryId;

    public WebPageAsset() {

    }

    public WebPageAsset(Parcel in) {
        super(in);
        title = in.readString();
        content = in.readString();
        url = in.readString();
        category_ids = in.createIntArray();
    }

    /**
     * Reads only title and content. A column absent from the cursor leaves its field unchanged, so
     * a projection without "content" leaves content null. The url and category ids are not
     * restored here.
     */
    public WebPageAsset(Cursor cursor) {
        super(cursor);
        int index;

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("content");
        if (index != -1) {
            content = cursor.getString(index);
        }
    }

    /**
     * Both deletes match on the inherited id. The second one clears the link rows so that no
     * category keeps pointing at the removed page. Both URIs are marked as sync-adapter calls.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newDelete(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] {String.valueOf(id)})
                .build());

        operations.add(ContentProviderOperation.newDelete(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesWebPages.CONTENT_URI))
                .withSelection("web_page_id=?", new String[] {String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * Builds the page insert first, then one link insert per category id under that category's
     * web-pages URI. Each link insert carries category_id and the inherited id as web_page_id.
     * Example: category_ids {3, 7} gives three operations: the page row, then (3, id), then (7,
     * id).
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder;
        Uri insertUri;

        insertUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        ContentValues contentValues = getContentValues();

        builder = ContentProviderOperation.newInsert(insertUri).
                withValues(contentValues);

        operations.add(builder.build());

        for (int categoryId : category_ids) {
            insertUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Categories.buildWebPagesDirUri(String.valueOf(categoryId)));

            contentValues = new ContentValues();

            contentValues.put("category_id", categoryId);
            contentValues.put("web_page_id", id);

            operations.add(ContentProviderOperation.newInsert(insertUri).withValues(contentValues).build());
        }

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int[] getCategoryIds() {
        return category_ids;
    }

    public String getContent() {
        return content;
    }

    /**
     * Adds title and content to the superclass values. The url and categoryId are left out, so
     * they are never persisted.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        contentValues.put("title", title);
        contentValues.put("content", content);

        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.WebPages.CONTENT_URI;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryIds(int[] categoryIds) {
        this.category_ids = categoryIds;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * After the superclass part the order is title, content, url, then category ids, matching the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeIntArray(category_ids);
    }

}
