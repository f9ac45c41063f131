// Stand-in for the app-wall SDK's ad view (the SDK's core is not in the tree): a frame holding
// one ObderenWebView, which loads only what its caller hands it; it fetches no ad.
package com.obderen.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class ObderenAdView extends FrameLayout {
    private final ObderenWebView webView;

    public ObderenAdView(Context context) {
        super(context);
        webView = new ObderenWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ObderenWebView getWebView() {
        return webView;
    }
}
