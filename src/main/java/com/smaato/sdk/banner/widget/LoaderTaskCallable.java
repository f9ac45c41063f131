/*
 * A Callable wrapper for a BannerViewLoader.LoadTask; call() returns whatever
 * BannerViewLoader.access$18500 returns for that task, and no exception is caught here.
 */
package com.smaato.sdk.banner.widget;

import java.util.concurrent.Callable;

public final class LoaderTaskCallable implements Callable<Object> {
    public final BannerViewLoader.LoadTask task;

    public LoaderTaskCallable(BannerViewLoader.LoadTask task) {
        this.task = task;
    }

    @Override
    public final Object call() throws Exception {
        return BannerViewLoader.access$18500(this.task);
    }
}
