package com.torlatra.torrent.presentation.option.speed

import com.torlatra.torrent.core.prefs.shPrefAutoRun
import com.torlatra.torrent.core.prefs.shPrefDefaultDirectory
import com.torlatra.torrent.core.prefs.shPrefMinBatteryLevel
import com.torlatra.torrent.core.prefs.shPrefPauseDownloaded
import com.torlatra.torrent.core.prefs.shPrefPowerOnly
import com.torlatra.torrent.core.prefs.shPrefWifiOnly
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Setters act only when subscribed. Battery, power and Wi-Fi values are saved first and then
 * forwarded to the listener, in that order.
 */
class DownloadSettings(private val repository: SpeedListener) {

    fun getAutoRun(): Observable<Boolean> {
        return Observable.fromCallable { shPrefAutoRun }
    }

    fun setAutoRun(value: Boolean): Completable {
        return Completable.fromAction {
            // Auto-run and pause-downloaded are only saved; no listener call follows.
            shPrefAutoRun = value
        }
    }

    fun getDefaultDirectory(): Observable<String> {
        return Observable.fromCallable { shPrefDefaultDirectory }
    }

    fun getMinBatteryLevel(): Observable<Int> {
        return Observable.fromCallable { shPrefMinBatteryLevel }
    }

    fun setMinBatteryLevel(value: Int): Completable {
        return Completable.fromAction {
            shPrefMinBatteryLevel = value
            // If this throws, the battery level is already saved and the Completable signals the
            // error.
            repository.setMinBatteryLevel(value)
        }
    }

    fun getPowerOnly(): Observable<Boolean> {
        return Observable.fromCallable { shPrefPowerOnly }
    }

    fun setPowerOnly(value: Boolean): Completable {
        return Completable.fromAction {
            shPrefPowerOnly = value
            repository.setPowerOnly(value)
        }
    }

    fun getPauseDownloaded(): Observable<Boolean> {
        return Observable.fromCallable { shPrefPauseDownloaded }
    }

    fun setPauseDownloaded(value: Boolean): Completable {
        return Completable.fromAction {
            shPrefPauseDownloaded = value
        }
    }

    fun getWifiOnly(): Observable<Boolean> {
        return Observable.fromCallable { shPrefWifiOnly }
    }

    fun setWifiOnly(value: Boolean): Completable {
        return Completable.fromAction {
            shPrefWifiOnly = value
            repository.setWifiOnly(value)
        }
    }
}
