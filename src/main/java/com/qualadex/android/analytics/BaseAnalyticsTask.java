/*
 * Abstract task base: each construction stores the value of Analytics.getInstance() in a
 * class-wide static, and initAnalyticsTask attaches the event info.
 */
package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.BaseTask;

abstract class BaseAnalyticsTask extends BaseTask {

    static Analytics sAnalytics;
    AnalyticsInfo mAnalyticsInfo;

    BaseAnalyticsTask(@NonNull Context context) {
        super(context);
        sAnalytics = Analytics.getInstance();
    }

    /**
     * Until this is called, mAnalyticsInfo stays null.
     */
    void initAnalyticsTask(AnalyticsInfo analyticsInfo) {
        mAnalyticsInfo = analyticsInfo;
    }
}
