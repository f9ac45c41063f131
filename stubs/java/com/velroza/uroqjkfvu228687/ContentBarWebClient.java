// Stand-in for the Airpush SDK's content bar web client (the SDK's core is not in the tree): a
// link the user taps goes through the view's own click handling.
package com.velroza.uroqjkfvu228687;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ContentBarWebClient extends WebViewClient {
    private final VpaidLayout$ContentBarView view;

    ContentBarWebClient(VpaidLayout$ContentBarView view, VpaidLayout layout) {
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        view.handleClick(url);
        return true;
    }
}
