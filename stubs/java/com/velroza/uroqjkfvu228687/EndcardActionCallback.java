// Stand-in for the Airpush SDK's confirmed end card action (the SDK's core is not in the tree):
// once the user confirms, the action goes to the system.
package com.velroza.uroqjkfvu228687;

import android.webkit.ValueCallback;

class EndcardActionCallback implements ValueCallback<Boolean> {
    private final VpaidLayout$EndcardWebView view;
    private final String target;
    private final String action;

    EndcardActionCallback(VpaidLayout$EndcardWebView view, String target, String action) {
        this.view = view;
        this.target = target;
        this.action = action;
    }

    @Override
    public void onReceiveValue(Boolean confirmed) {
        if (confirmed) {
            IntentUtils.openAction(view.getContext(), target, action);
        }
    }
}
