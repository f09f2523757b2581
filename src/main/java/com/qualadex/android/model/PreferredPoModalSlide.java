/*
 * Holds one slide's fields for Gson to fill; the JSON key "attachment" lands in attachment_id.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.SerializedName;

public class PreferredPoModalSlide {
    @SerializedName("attachment")
    public int attachment_id;
    public String line1;
    public String line2;
    public int order;
    public boolean showDefaultImage;
}
