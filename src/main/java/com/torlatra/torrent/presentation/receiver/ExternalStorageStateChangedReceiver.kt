package com.torlatra.torrent.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torlatra.torrent.filesystem.storage.StorageMountTracker

/**
 * Passes storage mount and unmount broadcasts to StorageMountTracker. The volume path comes from
 * the intent data, e.g. file:///storage/ABCD-1234 gives /storage/ABCD-1234.
 */
open class ExternalStorageStateChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val path = intent.data?.path ?: return
        when (intent.action) {
            Intent.ACTION_MEDIA_MOUNTED -> StorageMountTracker.instance.onStorageMounted(context, path)
            Intent.ACTION_MEDIA_UNMOUNTED,
            Intent.ACTION_MEDIA_REMOVED,
            Intent.ACTION_MEDIA_BAD_REMOVAL,
            Intent.ACTION_MEDIA_EJECT -> StorageMountTracker.instance.onStorageUnmounted(context, path)
        }
    }
}
