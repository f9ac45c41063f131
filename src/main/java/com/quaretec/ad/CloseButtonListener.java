/*
 * Routes clicks on the interstitial's close image to CloseAd, which stops the ad and notifies its
 * listener.
 */
package com.quaretec.ad;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
    final InterstitialAd owner;

    CloseButtonListener(InterstitialAd interstitialAd) {
        owner = interstitialAd;
    }

    @Override
    public void onClick(View v) {
        owner.CloseAd();
    }
}
