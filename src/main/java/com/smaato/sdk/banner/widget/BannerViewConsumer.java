/*
 * A stateless Consumer shared through one static instance; each BannerView it accepts is passed
 * straight to BannerViewLoader.access$14100.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.util.fi.Consumer;

public final class BannerViewConsumer implements Consumer<BannerView> {
    public static final BannerViewConsumer instance = new BannerViewConsumer();

    private BannerViewConsumer() {
    }

    @Override
    public final void accept(BannerView bannerView) {
        BannerViewLoader.access$14100(bannerView);
    }
}
