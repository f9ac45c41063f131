/*
 * Tracks whether a network is connected and whether it is Wi-Fi, re-reading the active network on
 * each connectivity broadcast and reporting through onStatusChanged. The wifi-only preference is
 * read once at construction and can then be changed only through setWifiOnly. reset unregisters
 * the receiver and releases the Wi-Fi lock if it is held.
 */
package com.torlatra.torrent.data.torrent.status

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.torlatra.torrent.prefs.wifiOnly
import com.torlatra.torrent.data.torrent.status.base.TorrentStatusBase

class InternetStatusManager(
    private val context: Context,
    private val onStatusChanged: () -> Unit
) : TorrentStatusBase() {
    private lateinit var connectivityReceiver: BroadcastReceiver
    private val wifiLock: WifiManager.WifiLock

    private var networkConnected = false
    val isNetworkConnected get() = networkConnected

    private var wifiOnlyEnabled = wifiOnly
    private var onWifi = false
    /**
     * True only when wifi-only is on and the last known network was not Wi-Fi.
     */
    val isOffWifiWhileWifiOnly get() = wifiOnlyEnabled && !onWifi

    init {
        initReceiver()
        // Reads the state once so it is valid before any broadcast arrives.
        updateNetworkState()

        // The Wi-Fi lock is created here but only ever released, in reset.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wflock_tag")
    }

    private fun initReceiver() {
        connectivityReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) =
                updateNetworkState()
        }
        context.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun updateNetworkState() {
        // If the service is unavailable, nothing is updated and no callback runs.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.let {
            val networkInfo = it.activeNetworkInfo
            networkConnected = networkInfo?.isConnected ?: false
            // With no active network, onWifi keeps its previous value and only networkConnected
            // becomes false.
            networkInfo?.let { info -> onWifi = info.type == ConnectivityManager.TYPE_WIFI }
            onStatusChanged()
        }
    }

    override fun reset() {
        super.reset()

        // Unregistering a receiver that is not registered throws, so errors are swallowed and
        // reset can run more than once.
        try {
            context.unregisterReceiver(connectivityReceiver)
        } catch (e: Exception) {
        }

        if (wifiLock.isHeld) wifiLock.release()
    }

    fun setWifiOnly(enabled: Boolean) {
        wifiOnlyEnabled = enabled
        onStatusChanged()
    }
}
