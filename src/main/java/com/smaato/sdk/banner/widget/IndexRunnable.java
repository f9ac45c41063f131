/*
 * A Runnable that carries an int captured at construction and, when run, passes it to the loader's
 * handleIndex.
 */
package com.smaato.sdk.banner.widget;

public final class IndexRunnable implements Runnable {
    public final BannerViewLoader loader;
    public final int index;

    public IndexRunnable(BannerViewLoader loader, int index) {
        this.loader = loader;
        this.index = index;
    }

    @Override
    public final void run() {
        this.loader.handleIndex(this.index);
    }
}
