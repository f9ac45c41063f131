/*
 * A Runnable that calls onScheduledRun on the loader it was built with, each time it runs.
 */
package com.smaato.sdk.banner.widget;

public final class LoaderRunnable implements Runnable {
    public final BannerViewLoader loader;

    public LoaderRunnable(BannerViewLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        this.loader.onScheduledRun();
    }
}
