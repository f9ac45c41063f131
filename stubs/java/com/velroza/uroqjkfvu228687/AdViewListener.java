// Stand-in for the Airpush SDK's listener of one AdView's events (the SDK's core is not in the
// tree).
package com.velroza.uroqjkfvu228687;

class AdViewListener implements AdEventListener {
    private final AdView adView;

    AdViewListener(AdView adView) {
        this.adView = adView;
    }
}
