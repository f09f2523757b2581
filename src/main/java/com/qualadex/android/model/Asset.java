package com.qualadex.android.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Base of every model the app loads, syncs or passes between screens: a {@link Parcelable} that
 * lists of mixed assets can sort. Assets of different kinds have no order among them (a stable
 * sort keeps them as loaded); a kind with an order of its own overrides {@link #compareTo(Object)}.
 */
public abstract class Asset implements Parcelable, Comparable<Object> {

    @Override
    public int compareTo(@NonNull Object other) {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
