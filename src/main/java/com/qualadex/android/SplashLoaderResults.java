package com.qualadex.android;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * What the splash screen's loader found out before the user moves on into the app
 * (handed on to the home screen).
 */
public class SplashLoaderResults implements Parcelable {

    // The onboarding questionnaire still to be answered (Mastery apps), or null.
    @Nullable
    public NavigationItemAsset questionnaireNavigationItem;

    // The user went too long without syncing and must connect online.
    public boolean requiresOnlineConnection;

    // Offer the upgrade screen (the highest non-trial active purchase order is free).
    public boolean showUpgrade;

    // The user action the splash screen was started with, or null.
    @Nullable
    public String message;

    public SplashLoaderResults() {
    }

    private SplashLoaderResults(Parcel in) {
        questionnaireNavigationItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
        requiresOnlineConnection = in.readByte() != 0;
        showUpgrade = in.readByte() != 0;
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(questionnaireNavigationItem, flags);
        dest.writeByte((byte) (requiresOnlineConnection ? 1 : 0));
        dest.writeByte((byte) (showUpgrade ? 1 : 0));
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SplashLoaderResults> CREATOR = new Parcelable.Creator<SplashLoaderResults>() {
        @Override
        public SplashLoaderResults createFromParcel(Parcel source) {
            return new SplashLoaderResults(source);
        }

        @Override
        public SplashLoaderResults[] newArray(int size) {
            return new SplashLoaderResults[size];
        }
    };
}
