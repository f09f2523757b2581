/*
 * Declares a position-indexed pager contract: fragments, titles and tab drawables for each
 * position over a settable asset list, plus checks for moving back or forward.
 */
package com.qualadex.android.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.qualadex.android.model.Asset;

import java.util.ArrayList;

public interface NavigationAdapter {
    Fragment getItem(int position);
    int getCount();
    CharSequence getPageTitle(int position, boolean includeCountSubtitle);
    void setAssets(@NonNull ArrayList<? extends Asset> assets);
    ArrayList<? extends Asset> getAssets();
    Drawable getPageDrawable(int position, boolean selected);
    boolean hasPrevious(int position);
    /**
     * Unlike hasPrevious, this takes the item count explicitly.
     */
    boolean hasNext(int count, int currentPosition);
    int getTabCustomView();
}
