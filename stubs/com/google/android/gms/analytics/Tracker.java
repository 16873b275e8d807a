// Stands in for Google Analytics v4's Tracker: hits, with the fields set on the tracker, go to the device log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mFields = new HashMap<>();

    Tracker() {}

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(mFields);
        all.putAll(hit);
        Log.i("GoogleAnalytics", "hit " + all);
    }
}
