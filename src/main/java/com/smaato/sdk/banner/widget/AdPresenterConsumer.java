/*
 * Adapts a Consumer callback so that each AdPresenter it receives is handed to the
 * BannerViewLoader's replaceAdPresenter.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

public final class AdPresenterConsumer implements Consumer<AdPresenter> {
    public final BannerViewLoader loader;
    public final AdPresenter presenter;

    public AdPresenterConsumer(BannerViewLoader loader, AdPresenter presenter) {
        this.loader = loader;
        this.presenter = presenter;
    }

    @Override
    public final void accept(AdPresenter newPresenter) {
        // The presenter captured at construction goes first and the newly received one second.
        this.loader.replaceAdPresenter(this.presenter, newPresenter);
    }
}
