package com.torlatra.torrent.ads;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.torlatra.torrent.App;
import com.torlatra.torrent.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the full-screen ad of the add screen: for an unpaid user the program's placeholder
 * ad shows once the screen is set up (none for a pro user); no ad network is contacted. Its close
 * button returns to the screen; leaving the ad with the back key leaves the screen too (onBack).
 */
public class AdManager {
    private Dialog ad;
    private boolean paused;

    public void setup(Activity activity, Function0<Unit> onBack) {
        if (App.Companion.isPro() || ad != null) {
            return;
        }
        ad = new AlertDialog.Builder(activity)
                .setTitle(R.string.ad_title)
                .setMessage(R.string.ad_placeholder)
                .setPositiveButton(R.string.ad_close, null)
                .setOnCancelListener(dialog -> onBack.invoke())
                .create();
        if (!paused) {
            ad.show();
        }
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        if (ad != null && ad.isShowing()) {
            ad.dismiss();
        }
        ad = null;
    }
}
