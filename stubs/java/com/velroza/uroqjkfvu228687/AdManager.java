// Stand-in for the Airpush SDK's ad manager (the SDK's core is not in the tree): no ad server is
// contacted, so a load finds no ad and a click opens nothing.
package com.velroza.uroqjkfvu228687;

import android.app.Activity;

class AdManager {
    AdManager(Activity activity) {
    }

    void loadAd(AdConfig.AdType adType) {
        AdLog.debug("No ad server: " + adType + " not loaded");
    }

    void loadBanner(Activity activity) {
        AdLog.debug("No ad server: banner not loaded");
    }

    void onBannerClick(Activity activity) {
    }
}
