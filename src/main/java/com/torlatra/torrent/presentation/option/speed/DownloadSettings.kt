/*
 * Wraps download-related preferences as RxJava streams. Each top-level property is read when
 * subscribed and assigned inside a Completable on subscription. The battery-level, power-only and
 * Wi-Fi-only setters also pass the new value to the SpeedListener after storing it, while auto-run
 * and pause-downloaded are only stored. The default directory can be read here but not set.
 */
package com.torlatra.torrent.presentation.option.speed

import com.torlatra.torrent.prefs.autorun
import com.torlatra.torrent.prefs.getDownloadDirectory
import com.torlatra.torrent.prefs.batteryLevel
import com.torlatra.torrent.prefs.pauseDownloaded
import com.torlatra.torrent.prefs.powerOnly
import com.torlatra.torrent.prefs.wifiOnly
import io.reactivex.Completable
import io.reactivex.Observable

class DownloadSettings(private val repository: SpeedListener) {

    fun getAutoRun(): Observable<Boolean> {
        return Observable.fromCallable { autorun }
    }

    fun setAutoRun(value: Boolean): Completable {
        return Completable.fromAction {
            autorun = value
        }
    }

    fun getDefaultDirectory(): Observable<String> {
        // The prefs function is called again on each subscription, so the next subscriber sees any
        // later change to the directory.
        return Observable.fromCallable { getDownloadDirectory() }
    }

    fun getMinBatteryLevel(): Observable<Int> {
        return Observable.fromCallable { batteryLevel }
    }

    fun setMinBatteryLevel(value: Int): Completable {
        return Completable.fromAction {
            // The int is stored and forwarded as given, with no range check here.
            batteryLevel = value
            repository.setProgress(value)
        }
    }

    fun getPowerOnly(): Observable<Boolean> {
        return Observable.fromCallable { powerOnly }
    }

    fun setPowerOnly(value: Boolean): Completable {
        return Completable.fromAction {
            powerOnly = value
            repository.setEnabled(value)
        }
    }

    fun getPauseDownloaded(): Observable<Boolean> {
        return Observable.fromCallable { pauseDownloaded }
    }

    fun setPauseDownloaded(value: Boolean): Completable {
        return Completable.fromAction {
            pauseDownloaded = value
        }
    }

    fun getWifiOnly(): Observable<Boolean> {
        return Observable.fromCallable { wifiOnly }
    }

    fun setWifiOnly(value: Boolean): Completable {
        return Completable.fromAction {
            wifiOnly = value
            // Forwarded only after the assignment succeeds, with the same Boolean that was stored.
            repository.setHidden(value)
        }
    }
}
