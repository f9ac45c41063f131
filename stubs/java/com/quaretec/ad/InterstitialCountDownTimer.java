// Stand-in for the Quaretec ad library's interstitial countdown (the library's core is not in
// the tree): counts the seconds down on the ad's label, then shows its close button.
package com.quaretec.ad;

import android.os.CountDownTimer;
import android.view.View;

class InterstitialCountDownTimer extends CountDownTimer {
    private final InterstitialAd ad;

    InterstitialCountDownTimer(InterstitialAd ad, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.ad = ad;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        ad.mCountDownLabel.setText("Skip this ad in  " + (millisUntilFinished / 1000 + 1) + " ... ");
    }

    @Override
    public void onFinish() {
        ad.mCountDownLabel.setVisibility(View.INVISIBLE);
        ad.mCloseImage.setVisibility(View.VISIBLE);
    }
}
