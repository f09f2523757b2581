package com.qualadex.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.model.ResponseData;

import java.util.Map;

/**
 * Makes models from the JSON of the API (their exposed fields) and JSON from models.
 * <p>
 * A response is a JSON array of the models, an object holding them in its (first) array member
 * and their total in {@code total_records}, or the object of a single model.
 */
public final class AssetFactory {

    private static final String TOTAL_RECORDS = "total_records";

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private AssetFactory() {
    }

    @NonNull
    public static String createJsonFromAsset(@NonNull Object asset) {
        return GSON.toJson(asset);
    }

    /** @return the model of the response, or null when it holds none or is not valid JSON. */
    @Nullable
    public static <T> T createAssetFromResponse(@NonNull Class<T> assetClass, @Nullable String content) {
        ResponseData<T> data = createAssetsFromResponse(assetClass, content);
        return data.assets.isEmpty() ? null : data.assets.get(0);
    }

    @NonNull
    public static <T> ResponseData<T> createAssetsFromResponse(@NonNull Class<T> assetClass, @Nullable String content) {
        return createAssetsFromResponse(assetClass, content, null);
    }

    /**
     * @param map renames of the API's fields to the model's ({"api_name": "model_name"}), or null
     * @return the models of the response and the total of records (the count of models without a
     * total).
     */
    @NonNull
    public static <T> ResponseData<T> createAssetsFromResponse(@NonNull Class<T> assetClass, @Nullable String content, @Nullable JsonElement map) {
        ResponseData<T> data = new ResponseData<>();
        JsonElement json = parse(content);
        JsonArray array = new JsonArray();
        if (json != null && json.isJsonArray()) {
            array = json.getAsJsonArray();
        } else if (json != null && json.isJsonObject()) {
            JsonArray records = json.getAsJsonObject().has(TOTAL_RECORDS) ? arrayOf(json.getAsJsonObject()) : null;
            if (records != null) {
                array = records;
            } else {
                array.add(json);
            }
        }
        for (JsonElement element : array) {
            if (element.isJsonObject() && map != null && map.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                for (Map.Entry<String, JsonElement> rename : map.getAsJsonObject().entrySet()) {
                    if (object.has(rename.getKey())) {
                        object.add(rename.getValue().getAsString(), object.remove(rename.getKey()));
                    }
                }
            }
            data.assets.add(GSON.fromJson(element, assetClass));
        }
        JsonElement total = json != null && json.isJsonObject() ? json.getAsJsonObject().get(TOTAL_RECORDS) : null;
        data.totalRecords = total != null && !total.isJsonNull() ? total.getAsInt() : data.assets.size();
        return data;
    }

    @Nullable
    private static JsonElement parse(@Nullable String content) {
        try {
            return content == null ? null : JsonParser.parseString(content);
        } catch (RuntimeException e) {
            Debug.e(e);
            return null;
        }
    }

    /** @return the first array member of the object, or null. */
    @Nullable
    private static JsonArray arrayOf(@NonNull JsonObject json) {
        for (Map.Entry<String, JsonElement> member : json.entrySet()) {
            if (member.getValue().isJsonArray()) {
                return member.getValue().getAsJsonArray();
            }
        }
        return null;
    }
}
