/*
 * Gives each subclass a toString that renders its fields as JSON through Gson; a plain Gson
 * ignores @Expose, so all instance fields are written.
 */
package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class BaseSerializer {

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
