/*
 * A Consumer that pairs each accepted BannerView with the BannerCsmAdPresenter fixed at
 * construction and passes both to BannerViewLoader.access$12500, presenter first.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.banner.csm.BannerCsmAdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

public final class CsmBannerConsumer implements Consumer<BannerView> {
    public final BannerCsmAdPresenter presenter;

    public CsmBannerConsumer(BannerCsmAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(BannerView bannerView) {
        BannerViewLoader.access$12500(this.presenter, bannerView);
    }
}
