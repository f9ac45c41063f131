// Stand-in for the Airpush SDK's event dispatcher (the SDK's core is not in the tree): hands
// each event to the app's listener on the given handler's thread.
package com.velroza.uroqjkfvu228687;

import android.os.Handler;

class AdEventDispatcher {
    private final Handler handler;
    private final AdListener listener;

    AdEventDispatcher(Handler handler, AdListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    void onIntegrationError(final String message) {
        if (listener != null) handler.post(() -> listener.onIntegrationError(message));
    }

    void onAdError(final String message) {
        if (listener != null) handler.post(() -> listener.onAdError(message));
    }

    void onAdLoadingListener() {
        if (listener != null) handler.post(listener::onAdLoadingListener);
    }
}
