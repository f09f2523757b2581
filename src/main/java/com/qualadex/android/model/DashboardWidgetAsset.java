/*
 * Moves a dashboard widget between JSON, database rows, Android parcels and content provider
 * operations. The configuration is held as a parsed JSON tree but is stored and parceled as text.
 * setConfig parses incoming strings and getConfig serialises the tree back, so the cursor, parcel
 * and content-values paths all pass through these two methods. Deleting and inserting each produce
 * one operation on the sync-adapter form of the widgets URI.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A widget of a dashboard, of a {@link WidgetType}: its title and icon, the navigation group whose
 * items it shows, the question it asks, and its configuration (JSON, see
 * {@link DashboardWidgetConfig}).
 */
@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {

    /**
     * Rebuilds a widget through the public parcel constructor.
     */
    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel in) {
            return new DashboardWidgetAsset(in);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    @Expose
    private String name;
    @Expose
    private String widget_type;
    @Expose
    private int navigation_group_id;
    @Expose
    private int question_id;
    @Expose
    private String icon_attachment_url;
    /**
     * Kept as a parsed tree rather than a string, so Gson accepts any JSON value here; null or
     * JSON null both mean no configuration.
     */
    @Expose
    private JsonElement config;

    public DashboardWidgetAsset() {
        // Default constructor
    }

    public DashboardWidgetAsset(Cursor cursor) {
        // Every column is optional. The config column is parsed on the spot, so text in it that is
        // not valid JSON makes JsonParser throw from this constructor.
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("widget_type");
        if (index != -1) {
            widget_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("navigation_group_id");
        if (index != -1) {
            navigation_group_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("question_id");
        if (index != -1) {
            question_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("icon_attachment_url");
        if (index != -1) {
            icon_attachment_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("config");
        if (index != -1) {
            setConfig(cursor.getString(index));
        }
    }

    public DashboardWidgetAsset(Parcel in) {
        super(in);
        name = in.readString();
        widget_type = in.readString();
        navigation_group_id = in.readInt();
        question_id = in.readInt();
        icon_attachment_url = in.readString();
        // Read as text and parsed again, mirroring the getConfig call in writeToParcel; a null
        // string leaves config null.
        setConfig(in.readString());
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by the id column, so only this widget's row matches.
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

    /**
     * @return the configuration as a JSON string, or null
     */
    public String getConfig() {
        // Returns compact JSON text, so a config of {"rows":2} comes back as {"rows":2}, while the
        // JSON literal null comes back as a Java null.
        return (config == null || config.isJsonNull()) ? null : config.toString();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("widget_type", widget_type);
        values.put("navigation_group_id", navigation_group_id);
        values.put("question_id", question_id);
        values.put("icon_attachment_url", icon_attachment_url);
        // Stored as text through getConfig, so a missing or JSON null configuration is written as
        // a null column.
        values.put("config", getConfig());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    public String getIconAttachmentUrl() {
        return icon_attachment_url;
    }

    public String getName() {
        return name;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getWidgetType() {
        return widget_type;
    }

    private void setConfig(String json) {
        // A null string clears the configuration instead of being passed to the parser.
        config = (json == null) ? null : JsonParser.parseString(json);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(widget_type);
        dest.writeInt(navigation_group_id);
        dest.writeInt(question_id);
        dest.writeString(icon_attachment_url);
        // Written last; the parcel constructor reads the fields back in this order, after the
        // superclass fields.
        dest.writeString(getConfig());
    }
}
