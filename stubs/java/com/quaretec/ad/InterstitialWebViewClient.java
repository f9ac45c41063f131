// Stand-in for the Quaretec ad library's interstitial web client (the library's core is not in
// the tree): the platform's default handling.
package com.quaretec.ad;

import android.webkit.WebViewClient;

class InterstitialWebViewClient extends WebViewClient {
    InterstitialWebViewClient(InterstitialAd ad) {
    }
}
