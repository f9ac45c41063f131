// Stand-in for the background SDK's session scheduler (the SDK's core is not in the tree): it
// keeps the listener and the busy flag, and with no engine a session is never ready.
package com.obletia.m1w.sdk.framework;

import android.content.Context;

class Scheduler {
    interface StateListener {
        void onStateChanged(boolean isLocked);

        void onReady();

        void onFinished();

        void onAborted();
    }

    private static StateListener listener;
    private static boolean busy;

    static void setListener(StateListener stateListener) {
        listener = stateListener;
    }

    static void schedule(Context context) {
    }

    static void cancel(Context context) {
    }

    static void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    static void prepare(Context context) {
    }

    static boolean isReady() {
        return false;
    }
}
