package com.qualadex.android.model;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * A recent search result the user opened, kept as JSON in the shared preferences.
 */
public class SavedSearch {

    public int id;
    public String name;
    public String assetDestination;
    public int categoryId;
    public String extraString;

    // Whether the active user owns the item; worked out on every load, never stored.
    public transient boolean owned;

    public SavedSearch(int id) {
        this.id = id;
    }

    public SavedSearch(int id, @Nullable String name, @Nullable String assetDestination) {
        this.id = id;
        this.name = name;
        this.assetDestination = assetDestination;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SavedSearch that = (SavedSearch) o;
        return id == that.id && categoryId == that.categoryId && Objects.equals(assetDestination, that.assetDestination);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, categoryId, assetDestination);
    }
}
