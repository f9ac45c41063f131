// Stand-in for the Gorgon SDK's action analytics (the SDK's core is not in the tree): each event
// is written to the Android log; nothing is sent.
package com.calribex.gorgon.sdk.action.analytics;

import android.util.Log;

import com.calribex.gorgon.sdk.action.handler.ActionHandler;

public class ActionAnalytics {
    private static final String TAG = "ActionAnalytics";

    public static void track(String event) {
        Log.d(TAG, event);
    }

    public static void track(String event, String value) {
        Log.d(TAG, event + " " + value);
    }

    public static void track(ActionHandler handler, String appId) {
        Log.d(TAG, handler + " " + appId);
    }
}
