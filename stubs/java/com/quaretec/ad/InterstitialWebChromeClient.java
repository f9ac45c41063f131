// Stand-in for the Quaretec ad library's interstitial chrome client (the library's core is not
// in the tree): the platform's default handling.
package com.quaretec.ad;

import android.webkit.WebChromeClient;

class InterstitialWebChromeClient extends WebChromeClient {
    InterstitialWebChromeClient(InterstitialAd ad) {
    }
}
