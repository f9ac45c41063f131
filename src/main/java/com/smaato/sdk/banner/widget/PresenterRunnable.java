/*
 * A Runnable that defers handing an AdPresenter to the loader: the presenter is captured at
 * construction and given to handleAdPresenter only when run() executes.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.ad.AdPresenter;

public final class PresenterRunnable implements Runnable {
    public final BannerViewLoader loader;
    public final AdPresenter presenter;

    public PresenterRunnable(BannerViewLoader loader, AdPresenter presenter) {
        this.loader = loader;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        this.loader.handleAdPresenter(this.presenter);
    }
}
