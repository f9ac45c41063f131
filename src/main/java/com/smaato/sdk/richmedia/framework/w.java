/*
 * Broadcast receiver that turns configuration-change broadcasts into notifications on a change
 * sender, pushing the payload-free Whatever marker each time such an intent arrives.
 */
package com.smaato.sdk.richmedia.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.notifier.ChangeSender;

import java.util.concurrent.atomic.AtomicBoolean;

final class w extends BroadcastReceiver {
    final Context a;
    final ChangeSender<Whatever> b;
    final AtomicBoolean c;

    w(final Context context, final ChangeSender<Whatever> changeSender) {
        this.c = new AtomicBoolean();
        // Both arguments are checked here so a missing context or sender fails at construction
        // rather than later when a broadcast arrives.
        this.a = Objects.<Context>requireNonNull(context);
        this.b = Objects.<ChangeSender<Whatever>>requireNonNull(changeSender);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Null intents and intents with any other action are ignored, so listeners hear only
        // configuration changes.
        if (intent != null && "android.intent.action.CONFIGURATION_CHANGED".equals(intent.getAction())) {
            this.b.newValue(Whatever.INSTANCE);
        }
    }
}
