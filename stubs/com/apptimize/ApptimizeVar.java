// Stand-in for Apptimize's dynamic variables (com.apptimize:apptimize-android, served only from
// Apptimize's own repository; variants come from Apptimize's servers). A variable answers its value
// in the variant the device is enrolled in, and its default otherwise: with no server the device is
// in no variant, so each answers its default.
package com.apptimize;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class ApptimizeVar<T> {

    private final String mName;
    private final T mDefaultValue;

    private ApptimizeVar(String name, T defaultValue) {
        mName = name;
        mDefaultValue = defaultValue;
    }

    @NonNull
    public static ApptimizeVar<Boolean> createBoolean(@NonNull String name, @Nullable Boolean defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    @NonNull
    public static ApptimizeVar<List<Integer>> createListOfIntegers(@NonNull String name,
            @Nullable List<Integer> defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    @NonNull
    public static ApptimizeVar<Map<String, Integer>> createMapOfIntegers(@NonNull String name,
            @Nullable Map<String, Integer> defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    /**
     * Always the default, even for a forced variant, unlike the SDK.
     */
    @Nullable
    public T value() {
        return mDefaultValue;
    }

    @NonNull
    @Override
    public String toString() {
        return "ApptimizeVar{" + mName + " = " + mDefaultValue + "}";
    }
}
