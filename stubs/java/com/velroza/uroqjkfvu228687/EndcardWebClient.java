// Stand-in for the Airpush SDK's end card web client (the SDK's core is not in the tree): a
// link the user taps goes through the view's own click handling, and a loaded page counts as
// the end card's impression.
package com.velroza.uroqjkfvu228687;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class EndcardWebClient extends WebViewClient {
    private final VpaidLayout$EndcardWebView view;

    EndcardWebClient(VpaidLayout$EndcardWebView view, VpaidLayout layout) {
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        view.handleClick(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        VpaidLayout$EndcardWebView.access$6900(view, true);
        view.sendEndcardImpressiosn();
    }
}
