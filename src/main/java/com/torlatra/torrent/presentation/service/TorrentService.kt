/*
 * Runs the torrent manager as an Android service whose two collaborators are resolved lazily from
 * Koin on first use. On creation it enters the foreground with the manager's notification, but
 * only when the manager's isEnabled flag is false. Each start command restores saved downloads.
 * Destruction shuts down the lifecycle controller and then the manager.
 */
package com.torlatra.torrent.presentation.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.torlatra.torrent.lifecycle.LifecycleController
import com.torlatra.torrent.add.TorrentManager
import org.koin.android.ext.android.getKoin

@SuppressLint("StaticFieldLeak")
class TorrentService : Service() {
    private val session: TorrentManager by lazy {
        getKoin().get<TorrentManager>(TorrentManager::class, null, null)
    }
    private val engine: LifecycleController by lazy {
        getKoin().get<LifecycleController>(LifecycleController::class, null, null)
    }
    private val logTag = TorrentService::class.java.simpleName

    companion object {
        /**
         * Builds an explicit intent for this service from any Context, for use with start or stop
         * calls.
         */
        fun Context.serviceIntent(): Intent = Intent(this, TorrentService::class.java)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(logTag, "On Create")
        if (!session.isEnabled) {
            // Foreground notification id
            startForeground(78428, session.updateNotification())
        }
    }

    override fun onDestroy() {
        Log.d(logTag, "On Destroy")
        engine.onDestroy()
        session.shutdown()
        // Passing false leaves the last notification visible after the service leaves the
        // foreground.
        stopForeground(false)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        session.restoreSavedDownloads()
        // START_STICKY asks the system to recreate the service after it is killed; it may then
        // call this method with a null intent, which is never read here.
        return START_STICKY
    }
}
