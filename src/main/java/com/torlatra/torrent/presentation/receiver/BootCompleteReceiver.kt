/*
 * On any received broadcast, starts TorrentService only when the autorun preference is set, first
 * setting the forceExit preference to false. Any exception thrown while doing so is logged with
 * its message and not rethrown.
 */
package com.torlatra.torrent.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.torlatra.torrent.presentation.service.TorrentService
import com.torlatra.torrent.prefs.autorun
import com.torlatra.torrent.prefs.forceExit

class BootCompleteReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        if(!autorun) return

        try {
            Log.i("BOOT_COMPLETE", "boot is complete, starting service, set forceExit to false")
            forceExit = false
            Intent(context, TorrentService::class.java).apply {
                context.startService(this)
            }
        } catch ( e: Exception ) {
            Log.e("CompleteReceiverError", e.message.toString())
        }
    }
}
