// Stand-in for the Airpush SDK's inline ad view (the SDK's core is not in the tree): a web view
// that shows the response's ad address or inline markup, nothing of its own.
package com.velroza.uroqjkfvu228687;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.FrameLayout;

class InlineAdView extends FrameLayout {
    private final WebView webView;

    InlineAdView(Context context, int widthDp, int heightDp, Handler handler, AdResponse response,
                 AdEventListener listener, boolean testMode, AdView adView) {
        this(context, response, response.getInlineContent());
    }

    InlineAdView(Context context, AdResponse response, String content) {
        super(context);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (response.getUrlMode() > 0) {
            webView.loadUrl(response.getAdUrl());
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    void destroy() {
        webView.destroy();
    }

    boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }
}
