package com.qualadex.android.model;

import androidx.annotation.Nullable;

/**
 * A section header within a list of {@link CategoryInfo}s, e.g. the name of the purchase order
 * whose categories follow it.
 */
public class CategoriesSection extends CategoryInfo {

    public String title;

    public CategoriesSection(@Nullable String title) {
        super();
        this.title = title;
    }
}
