/*
 * Mutable holder bundling one event's name, dimension, string properties and price in cents.
 */
package com.qualadex.android.analytics;

import java.util.HashMap;

public class AnalyticsInfo {
    public String event;
    public int customDimension;
    public HashMap<String, String> eventProperties = new HashMap<>();
    public long priceCents;
}
