// Stand-in for the Airpush SDK's show step (the SDK's core is not in the tree): shows the
// AdView's response as MRAID when it carries MRAID content, else inline.
package com.velroza.uroqjkfvu228687;

class ShowAdRunnable implements Runnable {
    private final AdView adView;

    ShowAdRunnable(AdView adView, String responseState) {
        this.adView = adView;
    }

    @Override
    public void run() {
        if (adView.adResponse != null && adView.adResponse.getMraidContent() != null) {
            adView.showMraidAd();
        } else {
            adView.showInlineAd();
        }
    }
}
