// Stands in for Google Analytics v4 (com.google.android.gms.analytics), which needs its service: hands out trackers that write hits to the device log.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {}

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The configuration resource is not read: the stand-in's trackers only log. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** Hits are not queued, so there is nothing to dispatch. */
    public void setLocalDispatchPeriod(int seconds) {
    }
}
