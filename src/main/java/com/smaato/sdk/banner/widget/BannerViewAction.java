/*
 * Wraps a loader and a banner view as an Action0, so invoking the action later hands that same
 * view to the loader's handleBannerView.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.flow.Action0;

public final class BannerViewAction implements Action0 {
    public final BannerViewLoader loader;
    public final BannerView bannerView;

    public BannerViewAction(BannerViewLoader loader, BannerView bannerView) {
        this.loader = loader;
        this.bannerView = bannerView;
    }

    @Override
    public final void invoke() {
        this.loader.handleBannerView(this.bannerView);
    }
}
