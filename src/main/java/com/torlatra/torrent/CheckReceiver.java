/*
 * Logs the "value" string extra of each received broadcast under the "checker" tag, ignoring
 * broadcasts without one.
 */
package com.torlatra.torrent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("value");
        if(value != null)
            Log.i("checker", "got: " + value);
    }
}
