package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The app's record ({@link AppAsset}) with its theme's css and its purchase order type's name,
 * loaded once: {@link #destroy()} makes the next {@link #getInstance(Context)} load it again (e.g.
 * after a sync). Until the app record is synced the values are empty.
 */
public class App extends AppAsset {

    private static final String[] PROJECTION = {
            "app.*",
            "themes.content_css AS theme_content_css",
            "purchase_order_types.name AS purchase_order_type_name"};

    private static App sInstance;

    private String name;
    private String product_name;
    private String product_email;
    private String facebook_link;
    private String twitter_link;
    private int purchase_order_type_id;
    private int default_trial_duration;
    private boolean mastery;
    private String theme_content_css;
    private int subscriptionTrialPeriod;

    private App() {
        super();
    }

    private App(@NonNull Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("product_name");
        if (index != -1) {
            product_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("product_email");
        if (index != -1) {
            product_email = cursor.getString(index);
        }

        index = cursor.getColumnIndex("facebook_link");
        if (index != -1) {
            facebook_link = cursor.getString(index);
        }

        index = cursor.getColumnIndex("twitter_link");
        if (index != -1) {
            twitter_link = cursor.getString(index);
        }

        index = cursor.getColumnIndex("purchase_order_type_id");
        if (index != -1) {
            purchase_order_type_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("default_trial_duration");
        if (index != -1) {
            default_trial_duration = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("mastery");
        if (index != -1) {
            mastery = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("theme_content_css");
        if (index != -1) {
            theme_content_css = cursor.getString(index);
        }
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    @NonNull
    public static synchronized App getInstance(@NonNull Context context) {
        if (sInstance == null) {
            Cursor cursor = context.getContentResolver().query(DatabaseContract.App.CONTENT_URI, PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sInstance = new App(cursor);
                }
                cursor.close();
            }
            if (sInstance == null) {
                Debug.v("The app record is not synced yet.");
                return new App();
            }
        }
        return sInstance;
    }

    /**
     * @return the length of a trial in days.
     */
    public int getDefaultTrialDuration() {
        return default_trial_duration;
    }

    @Nullable
    public String getFacebookLink() {
        return facebook_link;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getProductEmail() {
        return product_email;
    }

    @Nullable
    public String getProductName() {
        return product_name;
    }

    /**
     * @return the id of the app's purchase order type, null when it has none.
     */
    @Nullable
    public Integer getPurchaseOrderTypeId() {
        return purchase_order_type_id != 0 ? purchase_order_type_id : null;
    }

    /**
     * @return the days of the longest free trial the store offers for the subscriptions.
     */
    @Override
    public int getSubscriptionTrialPeriod() {
        return subscriptionTrialPeriod;
    }

    @Nullable
    public String getThemeContentCss() {
        return theme_content_css;
    }

    @Nullable
    public String getTwitterLink() {
        return twitter_link;
    }

    /**
     * @return whether the app is a Mastery app, whose home is the dashboard of widgets.
     */
    public boolean isMasteryApp() {
        return mastery;
    }

    public void setSubscriptionTrialPeriod(int subscriptionTrialPeriod) {
        this.subscriptionTrialPeriod = subscriptionTrialPeriod;
    }
}
