// Stand-in for the Quaretec ad library's interstitial fetch task (the library's core is not in
// the tree): no ad server is contacted, so the request is only logged and no ad arrives.
package com.quaretec.ad;

import android.util.Log;

import com.quaretec.common.Constants;

class InterstitialGetUrlTask {
    private final InterstitialAd ad;

    InterstitialGetUrlTask(InterstitialAd ad) {
        this.ad = ad;
    }

    void execute(String url) {
        Log.d(Constants.TAG, "No ad server: " + url);
    }
}
