/*
 * Adds one to the numeric Localytics custom dimension given by mAnalyticsInfo.customDimension and,
 * for session count and answered practice questions, mirrors the new count to an Airship
 * attribute.
 */
package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.MessageHelper;
import com.qualadex.android.R;
import com.localytics.androidx.Localytics;
import com.urbanairship.UAirship;
import com.urbanairship.channel.AttributeEditor;

class IncrementCustomDimensionTask extends BaseAnalyticsTask {
    IncrementCustomDimensionTask(@NonNull final Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        int numValue;
        if (sAnalytics.isLocalyticsInitialized()) {
            // The current value comes back as an int, e.g. stored "4" gives 4, which is written
            // back as "5".
            numValue = sAnalytics.getLocalyticsDimensionAsInt(mAnalyticsInfo.customDimension);
            numValue++;
            Localytics.setCustomDimension(mAnalyticsInfo.customDimension, String.valueOf(numValue));
            // Airship is only updated when Localytics is also initialized, because the count is
            // read from Localytics.
            if (sAnalytics.isAirshipInitialized()) {
                AttributeEditor attributeEditor = UAirship.shared().getContact().editAttributes();
                // Other dimensions set no attribute here, though apply still runs on the editor.
                switch (mAnalyticsInfo.customDimension) {
                    case Analytics.LocalyticsCustomDimensions.SESSION_COUNT: {
                        attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_session_count)), numValue);
                        break;
                    }
                    case Analytics.LocalyticsCustomDimensions.ANSWERED_PRACTICE_QUESTIONS: {
                        attributeEditor.setAttribute(MessageHelper.normalizeAirshipKey(mContext.getString(R.string.property_answered_practice_questions)), numValue);
                        break;
                    }
                }
                attributeEditor.apply();
            }
        }
    }
}
