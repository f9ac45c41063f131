// Stand-in for MoPub's custom banner event (the MoPub SDK is not served by any registry here):
// the members that the Airpush adapter implements and the listener it reports to.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onBannerExpanded();
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener listener, Map localExtras, Map serverExtras);

    protected abstract void onInvalidate();
}
