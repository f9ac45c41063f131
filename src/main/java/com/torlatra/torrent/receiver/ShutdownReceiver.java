package com.torlatra.torrent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Logs the shutdown and passes the received broadcast intent itself to stopService.
 */
public class ShutdownReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("shutdown receiver","shutdown");
        context.stopService(intent);

    }
}
