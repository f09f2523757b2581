package com.qualadex.android.model;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the online search response ({"suggest": ..., "results": [{"type": "topic", "id": 12}, ...]})
 * into the ids of the results of one type, each mapped to its rank among them.
 */
public class ResponseSearchAssetDeserializer implements JsonDeserializer<SparseIntArray> {

    private final String mType;

    /**
     * @param type the result type to keep: "category", "monograph" or "topic".
     */
    public ResponseSearchAssetDeserializer(@NonNull String type) {
        mType = type;
    }

    @Override
    public SparseIntArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SparseIntArray orders = new SparseIntArray();
        if (json != null && json.isJsonObject()) {
            JsonElement results = ((JsonObject) json).get("results");
            if (results != null && results.isJsonArray()) {
                JsonArray array = results.getAsJsonArray();
                for (JsonElement element : array) {
                    if (element.isJsonObject()) {
                        JsonObject result = element.getAsJsonObject();
                        JsonElement type = result.get("type");
                        JsonElement id = result.get("id");
                        if (type != null && id != null && !type.isJsonNull() && !id.isJsonNull()
                                && mType.equals(type.getAsString()) && orders.indexOfKey(id.getAsInt()) < 0) {
                            orders.put(id.getAsInt(), orders.size());
                        }
                    }
                }
            }
        }
        return orders;
    }
}
