package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * An image the image dialogs can show: its url, and whether it is loaded from local storage.
 */
public interface Imagery extends Parcelable {

    String getUrl();

    void setUrl(String url);

    boolean isLoadFromStorage();
}
