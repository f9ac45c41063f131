// Stand-in for the app-wall SDK's banner ad (the SDK's core is not in the tree): holds its size
// and helper; it requests and reports nothing.
package com.obderen.sdk;

class BannerAd {
    BannerAdSize bannerAdSize;
    private BannerAdHelper bannerAdHelper;

    BannerAd(boolean interstitial) {
    }

    void setBannerAdHelper(BannerAdHelper bannerAdHelper) {
        this.bannerAdHelper = bannerAdHelper;
    }

    void willAppear() {
    }
}
