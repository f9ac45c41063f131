/*
 * When the device finishes booting, starts TorrentService only if the saved "autorun" setting is
 * true, first clearing the force-exit flag through MainActivity.
 */
package com.torlatra.torrent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.torlatra.torrent.clientservice.TorrentService;
import com.torlatra.torrent.screen.main.MainActivity;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = MainActivity.getSettings(context);
        // A missing key reads as false, so autostart stays off until the setting has been stored
        // as true.
        boolean autoStartEnabled = prefs.getBoolean("autorun", false);
        if (autoStartEnabled) {
            Log.i("BOOT_COMPLETE", "boot is complete, starting service, set forceExit to false");
            MainActivity.setForceExit(context, false);
            Intent serviceIntent = new Intent(context, TorrentService.class);
            context.startService(serviceIntent);
        }
    }
}
