// Stand-in for MoPub's custom interstitial event (the MoPub SDK is not served by any registry
// here): the members that the Airpush adapter implements and the listener it reports to.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map localExtras, Map serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
