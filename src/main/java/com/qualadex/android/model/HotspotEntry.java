package com.qualadex.android.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;

/**
 * The point a user selected on a hotspot question's image, in the image's own pixels. Stored as
 * JSON in the raw answer data of the user's state.
 */
public class HotspotEntry {

    @Expose
    private float x;
    @Expose
    private float y;

    public HotspotEntry() {
        // Default constructor
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * @param hotspot the question's hotspot (the target rectangle)
     * @return whether the selected point lies within the hotspot's rectangle
     */
    public boolean isAnsweredCorrectly(@Nullable HotspotAsset hotspot) {
        if (hotspot == null) {
            return false;
        }
        return x >= Math.min(hotspot.getX1(), hotspot.getX2()) && x <= Math.max(hotspot.getX1(), hotspot.getX2())
                && y >= Math.min(hotspot.getY1(), hotspot.getY2()) && y <= Math.max(hotspot.getY1(), hotspot.getY2());
    }
}
