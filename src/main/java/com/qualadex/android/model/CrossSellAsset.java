/*
 * Holds a cross-sell's icon URL, promotional image URL and call-to-action link, read from JSON or
 * from a cursor row and written back as content values.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;

/**
 * Another app promoted on the cross-sells screen. Comes with the app asset and is stored in the
 * cross_sells table.
 */
public class CrossSellAsset {

    @Expose
    private String app_icon_url;

    @Expose
    private String app_promotional_image_url;

    @Expose
    private String cta_link;

    public CrossSellAsset() {
        // Default constructor
    }

    public CrossSellAsset(Cursor cursor) {
        // Each column is optional; one missing from the cursor leaves its field null.
        int index = cursor.getColumnIndex("app_icon_url");
        if (index != -1) {
            app_icon_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("app_promotional_image_url");
        if (index != -1) {
            app_promotional_image_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("cta_link");
        if (index != -1) {
            cta_link = cursor.getString(index);
        }
    }

    public String getAppIconUrl() {
        return app_icon_url;
    }

    public String getAppPromotionalImageUrl() {
        return app_promotional_image_url;
    }

    public ContentValues getContentValues() {
        // Uses the column names the cursor constructor reads, so a stored row reads back into the
        // same three fields.
        ContentValues values = new ContentValues();
        values.put("app_icon_url", app_icon_url);
        values.put("app_promotional_image_url", app_promotional_image_url);
        values.put("cta_link", cta_link);
        return values;
    }

    public String getCtaLink() {
        return cta_link;
    }
}
