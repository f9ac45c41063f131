package com.torlatra.torrent.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.torlatra.torrent.App;

/**
 * Stand-in for the start of the SoldaVex data monetization SDK on the older screens, which no
 * registry serves: for an unpaid user it records that the SDK would start for this activity; a
 * pro user gets none. Nothing is contacted.
 */
public class SoldaVexSdkManager {

    private final Activity activity;
    private boolean started;

    public SoldaVexSdkManager(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (App.Companion.isPro() || started) {
            return;
        }
        started = true;
        Log.i("SoldaVexSdkManager", "data SDK stand-in started for " + activity.getClass().getSimpleName()
                + (savedInstanceState != null ? " (restored)" : ""));
    }
}
