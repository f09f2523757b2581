/*
 * Carries one asset fetch result: the typed asset list, an item count, a last-update time, a
 * success flag and a status code.
 */
package com.qualadex.android.network;

import com.qualadex.android.model.Asset;

import java.util.ArrayList;
import java.util.List;

public class AssetData<T extends Asset> {

    /**
     * Starts empty rather than null, and items is set separately, not from this list's size.
     */
    public List<T> assets = new ArrayList<>();

    public int items = 0;

    public long lastUpdatedAt = 0;

    public boolean successful = false;

    public int status = 0;
}
