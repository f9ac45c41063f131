/*
 * A Runnable that calls stop() on the captured BannerViewLoader.Session whenever it is run.
 */
package com.smaato.sdk.banner.widget;

public final class TaskStopRunnable implements Runnable {
    public final BannerViewLoader.Session task;

    public TaskStopRunnable(BannerViewLoader.Session task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.stop();
    }
}
