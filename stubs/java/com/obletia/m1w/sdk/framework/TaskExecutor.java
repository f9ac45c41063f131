// Stand-in for the background SDK's task executor (the SDK's core is not in the tree): runs
// tasks, now or after a delay, on one background thread.
package com.obletia.m1w.sdk.framework;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class TaskExecutor {
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    static void execute(Runnable task) {
        executor.execute(task);
    }

    static void executeDelayed(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
