/*
 * Stops TorrentService when the shutdown broadcast arrives; stopService simply has no effect if
 * the service is not running.
 */
package com.torlatra.torrent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torlatra.torrent.presentation.service.TorrentService;

/**
 * Logs the shutdown and stops the torrent service.
 */
public class ShutdownReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("shutdown receiver","shutdown");
        context.stopService(new Intent(context, TorrentService.class));

    }
}
