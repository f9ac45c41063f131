// Stand-in for the background SDK's broadcast hub (the SDK's core is not in the tree):
// registers receivers for this app's own broadcasts on the application context.
package com.obletia.m1w.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

class BroadcastHub {
    private final Context context;

    private BroadcastHub(Context context) {
        this.context = context.getApplicationContext();
    }

    static BroadcastHub get(Context context) {
        return new BroadcastHub(context);
    }

    void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    void unregister(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
