/*
 * Gson adapter that writes zero Integer or Long values and empty Strings as JSON null, and passes
 * every other value to the serialization context. Reading delegates straight back to the context,
 * so the zero-or-empty rule applies only when writing.
 */
package com.qualadex.android.model;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Ensures any empty/zero values are converted to a {@link JsonNull}.
 * <p>
 * Only handles {@link Integer}, {@link Long} and {@link String} values.
 */
@SuppressWarnings("CompareToZero")
public class EmptyOrZeroValueAsJsonNullSerializer implements JsonSerializer, JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json,
                              Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {

        return context.deserialize(json, typeOfT);
    }

    @Override
    public JsonElement serialize(Object src,
                                 Type typeOfSrc,
                                 JsonSerializationContext context) {

        if (src instanceof Integer) {
            // Unboxes and compares numerically, so Integer 0 becomes null while -1 or 7 is
            // serialized normally.
            if ((Integer) src == 0) {
                return JsonNull.INSTANCE;
            } else {
                return context.serialize(src, typeOfSrc);
            }
        } else if (src instanceof Long) {
            // compareTo against 0L tests numeric equality; for example, 0L yields null and 5L goes
            // to the context.
            if (((Long) src).compareTo(0L) == 0) {
                return JsonNull.INSTANCE;
            } else {
                return context.serialize(src, typeOfSrc);
            }

        } else if (src instanceof String) {
            // TextUtils.isEmpty is true for a zero-length string, so "" becomes null but " " is
            // kept.
            if (TextUtils.isEmpty((String) src)) {
                return JsonNull.INSTANCE;
            } else {
                return context.serialize(src, typeOfSrc);
            }
        } else {
            // Any other type, and a null src, which fails every instanceof check, is left to the
            // context.
            return context.serialize(src, typeOfSrc);
        }
    }
}
