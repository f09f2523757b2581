/*
 * Gson asks this strategy about each field and class it handles, and only the per-field annotation
 * check can exclude anything.
 */
package com.qualadex.android.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.qualadex.android.annotation.ExcludeSerialization;

/**
 * Leaves out of uploads the fields marked {@link ExcludeSerialization}.
 */
public class SerializationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(ExcludeSerialization.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // No type is excluded as a whole.
        return false;
    }
}
