/*
 * Treats a CategoryInfo as a parent category without adding fields: both constructors defer to
 * CategoryInfo, and CREATOR rebuilds instances from a Parcel.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParentCategoryInfo extends CategoryInfo {

    /**
     * Instantiates a new {@link ParentCategoryInfo} from the specified
     * {@link CategoryInfo}.
     *
     * @param categoryInfo The {@link CategoryInfo}.
     */
    public ParentCategoryInfo(CategoryInfo categoryInfo) {
        super(categoryInfo);
    }

    private ParentCategoryInfo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ParentCategoryInfo> CREATOR = new Parcelable.Creator<ParentCategoryInfo>() {
        @Override
        public ParentCategoryInfo createFromParcel(Parcel source) {
            // Reads the parcel through the private constructor, then copies that object through
            // the public constructor before returning it.
            return new ParentCategoryInfo(new ParentCategoryInfo(source));
        }

        @Override
        public ParentCategoryInfo[] newArray(int size) {
            return new ParentCategoryInfo[size];
        }
    };
}
