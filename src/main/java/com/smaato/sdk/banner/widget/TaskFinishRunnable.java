/*
 * A Runnable that calls finish() on the captured BannerViewLoader.Session each time it runs.
 */
package com.smaato.sdk.banner.widget;

public final class TaskFinishRunnable implements Runnable {
    public final BannerViewLoader.Session task;

    public TaskFinishRunnable(BannerViewLoader.Session task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.finish();
    }
}
