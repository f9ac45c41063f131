// Stand-in for the Quaretec ad library's banner refresh (the library's core is not in the tree):
// no ad server is contacted, so a refresh fetches nothing.
package com.quaretec.ad;

class BannerUpdateAdRunnable implements Runnable {
    private final BannerAd ad;

    BannerUpdateAdRunnable(BannerAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
    }
}
