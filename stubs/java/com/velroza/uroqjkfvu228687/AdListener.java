// Stand-in for the Airpush SDK's listener (the SDK's core is not in the tree and no registry
// serves it): the callbacks that its adapters implement.
package com.velroza.uroqjkfvu228687;

public interface AdListener {
    void onAdCached(AdConfig.AdType adType);

    void onIntegrationError(String errorMessage);

    void onAdError(String errorMessage);

    void noAdListener();

    void onAdShowing();

    void onAdClosed();

    void onAdLoadingListener();

    void onAdLoadedListener();

    void onCloseListener();

    void onAdExpandedListner();

    void onAdClickedListener();
}
