// Stand-in for Google Analytics' Tracker (play-services-analytics-impl, which the registry does
// not serve). No hit leaves the device: each one is written to the log with the screen it names.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null) sent.put("&cd", screenName);
        Log.i("Analytics", trackingId + " " + sent);
    }
}
