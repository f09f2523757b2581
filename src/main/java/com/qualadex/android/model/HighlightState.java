package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A highlight of the user in the text of an asset (the highlightable asset): the element of the
 * content it is in ({@code data-highlightable-id}), its range there and its text. The web view's
 * highlighter script creates, restores and removes highlights as JSON of these fields.
 */
@Api(path = "highlights")
public class HighlightState extends BaseState {

    @Expose
    private int highlightable_id;

    @Expose
    private String highlightable_type;

    @Expose
    private String highlight_id;

    @Expose
    private String element_id;

    @Expose
    private int start_offset;

    @Expose
    private int end_offset;

    @Expose
    private String highlight_text;

    /** The error of the highlighter script, 0 when the highlight was made. */
    private int js_error_code;

    public HighlightState() {
    }

    public HighlightState(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("highlightable_id");
        if (index != -1) {
            highlightable_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("highlightable_type");
        if (index != -1) {
            highlightable_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("highlight_id");
        if (index != -1) {
            highlight_id = cursor.getString(index);
        }

        index = cursor.getColumnIndex("element_id");
        if (index != -1) {
            element_id = cursor.getString(index);
        }

        index = cursor.getColumnIndex("start_offset");
        if (index != -1) {
            start_offset = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("end_offset");
        if (index != -1) {
            end_offset = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("highlight_text");
        if (index != -1) {
            highlight_text = cursor.getString(index);
        }
    }

    /**
     * Reads a highlight from the highlighter script's result (a JSON object, or a JSON string of
     * one as the web view returns a script's string).
     *
     * @return the highlight, or null when the result is not a highlight.
     */
    @Nullable
    public static HighlightState fromHighlighterJson(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                element = JsonParser.parseString(element.getAsString());
            }
            if (!element.isJsonObject()) {
                return null;
            }
            return new Gson().fromJson(element, HighlightState.class);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * @return the highlights as the JSON array the highlighter script restores.
     */
    @NonNull
    public static String toHighlighterJson(@NonNull ArrayList<HighlightState> highlightStates) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(highlightStates);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("highlightable_id", highlightable_id);
        values.put("highlightable_type", highlightable_type);
        values.put("highlight_id", highlight_id);
        values.put("element_id", element_id);
        values.put("start_offset", start_offset);
        values.put("end_offset", end_offset);
        values.put("highlight_text", highlight_text);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Highlights.CONTENT_URI;
    }

    /**
     * Sets the asset the highlight is in.
     */
    public void setHighlightable(int highlightableId, String highlightableType) {
        highlightable_id = highlightableId;
        highlightable_type = highlightableType;
    }

    public String getHighlightId() {
        return highlight_id;
    }

    /**
     * @return the {@code data-highlightable-id} of the element the highlight is in.
     */
    public String getElementId() {
        return element_id;
    }

    public String getHighlightText() {
        return highlight_text;
    }

    public int getJsErrorCode() {
        return js_error_code;
    }
}
