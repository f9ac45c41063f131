package com.torlatra.torrent.session

import android.util.Log
import com.frostwire.jlibtorrent.SettingsPack
import com.frostwire.jlibtorrent.swig.libtorrent
import com.frostwire.jlibtorrent.swig.settings_pack

fun SettingsPack.applyOptions(options: TorrentSessionOptions) = apply {
    // Base settings
    setBoolean(settings_pack.bool_types.enable_lsd.swigValue(), true)
    setBoolean(settings_pack.bool_types.announce_to_all_trackers.swigValue(), true)
    setBoolean(settings_pack.bool_types.enable_natpmp.swigValue(), true)
    setBoolean(settings_pack.bool_types.announce_crypto_support.swigValue(), true)
    setString(settings_pack.string_types.listen_interfaces.swigValue(), "0.0.0.0:6881,[::]:6881") // Enable ipv4, ipv6 for incoming connections
    setString(settings_pack.string_types.user_agent.swigValue(), USER_AGENT)
    setString(settings_pack.string_types.dht_bootstrap_nodes.swigValue(), options.dhtBootstrapNodes)
    setInteger(settings_pack.int_types.max_retry_port_bind.swigValue(), 1000)
    setInteger(settings_pack.int_types.active_limit.swigValue(), 2000)

    // Limits
    setInteger(settings_pack.int_types.alert_queue_size.swigValue(), 5000)
    // Preference values are multiplied by 1024, so 500 becomes 512000. Values above 2097151
    // overflow Int.
    setInteger(settings_pack.int_types.download_rate_limit.swigValue(), options.globalMaxDownloadSpeed * 1024)
    setInteger(settings_pack.int_types.upload_rate_limit.swigValue(), options.globalMaxUploadSpeed * 1024)
    setInteger(settings_pack.int_types.connections_limit.swigValue(), 200)
    setInteger(settings_pack.int_types.max_peerlist_size.swigValue(), 200)
    setInteger(settings_pack.int_types.active_downloads.swigValue(), options.maxDownloadCount)
    setInteger(settings_pack.int_types.stop_tracker_timeout.swigValue(), 0)
    // connectionsLimit is only logged here and is never written into the pack.
    Log.d("ConnectionLimit", options.connectionsLimit.toString())
}

/**
 * Computed once when this file's properties are initialized; the libtorrent part comes from libtorrent.version().
 */
private val USER_AGENT = "aTorrent/3093 libtorrent/${libtorrent.version()}"
