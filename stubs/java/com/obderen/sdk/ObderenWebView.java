// Stand-in for the app-wall SDK's web view (the SDK's core is not in the tree): a plain WebView
// that keeps the base URL its caller gives it and tells whether a page is still loading.
package com.obderen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ObderenWebView extends WebView {
    public String baseUrl;
    private boolean loading;

    public ObderenWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }
}
