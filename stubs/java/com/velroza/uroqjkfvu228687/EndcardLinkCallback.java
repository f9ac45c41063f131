// Stand-in for the Airpush SDK's confirmed end card link (the SDK's core is not in the tree):
// once the user confirms, the link goes to the system.
package com.velroza.uroqjkfvu228687;

import android.webkit.ValueCallback;

class EndcardLinkCallback implements ValueCallback<Boolean> {
    private final VpaidLayout$EndcardWebView view;
    private final String target;

    EndcardLinkCallback(VpaidLayout$EndcardWebView view, String target) {
        this.view = view;
        this.target = target;
    }

    @Override
    public void onReceiveValue(Boolean confirmed) {
        if (confirmed) {
            IntentUtils.openLink(view.getContext(), target);
        }
    }
}
