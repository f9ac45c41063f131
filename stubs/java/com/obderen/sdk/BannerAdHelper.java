// Stand-in for the app-wall SDK's banner helper (the SDK's core is not in the tree): loads the
// markup its caller gives into one web view, which the caller places itself, and builds the
// empty frame with the placeholder (id 2) that DisplayBannerActivity looks up.
package com.obderen.sdk;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

class BannerAdHelper {
    private static final int VIEW_ID_WEBVIEW_PLACEHOLDER = 2;

    final ObderenAdView adView;
    private final Activity activity;

    BannerAdHelper(Activity activity, BannerAd bannerAd, String markup) {
        this.activity = activity;
        adView = new ObderenAdView(activity);
        adView.removeView(adView.getWebView());
        if (markup != null) {
            adView.getWebView().loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        }
    }

    BannerAdResult getBannerAd(BannerAdSize size, boolean indicatorEnabled) {
        FrameLayout frame = new FrameLayout(activity);
        RelativeLayout placeholder = new RelativeLayout(activity);
        placeholder.setId(VIEW_ID_WEBVIEW_PLACEHOLDER);
        frame.addView(placeholder, new FrameLayout.LayoutParams(size.getWidth(), size.getHeight()));
        return new BannerAdResult(frame);
    }
}
