// Stand-in for the Airpush SDK's ad request (the SDK's core is not in the tree): no ad server is
// contacted, so the AdView is told that no ad came.
package com.velroza.uroqjkfvu228687;

class NetworkLoadTask extends Loader {
    private final AdView adView;

    NetworkLoadTask(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.callback.onAdError("No ad server");
    }
}
