/*
 * Copies a TorrentSessionOptions into a libtorrent SettingsPack and returns that same pack, so the
 * call can be chained on a new SettingsPack(). Some keys take their values from the options, while
 * others, such as tracker announcing, queue sizes and peer list size, are fixed here.
 */
package com.torlatra.torrent.session

import com.frostwire.jlibtorrent.SettingsPack
import com.frostwire.jlibtorrent.swig.libtorrent
import com.frostwire.jlibtorrent.swig.settings_pack

fun SettingsPack.applyOptions(options: TorrentSessionOptions) = apply {
    // Base settings
    setBoolean(settings_pack.bool_types.enable_lsd.swigValue(), options.enableLsd)
    setBoolean(settings_pack.bool_types.announce_to_all_trackers.swigValue(), true)
    setBoolean(settings_pack.bool_types.enable_natpmp.swigValue(), options.enableNatPmp)
    setBoolean(settings_pack.bool_types.enable_upnp.swigValue(), options.enableUpnp)
    setBoolean(settings_pack.bool_types.announce_crypto_support.swigValue(), true)
    setString(settings_pack.string_types.listen_interfaces.swigValue(), "0.0.0.0:${options.listenPort},[::]:${options.listenPort}") // Enable ipv4, ipv6 for incoming connections
    setString(settings_pack.string_types.user_agent.swigValue(), USER_AGENT)
    setString(settings_pack.string_types.dht_bootstrap_nodes.swigValue(), options.dhtBootstrapNodes)
    // When binding fails, libtorrent retries on the following ports, up to this many attempts.
    setInteger(settings_pack.int_types.max_retry_port_bind.swigValue(), 1000)
    setInteger(settings_pack.int_types.active_limit.swigValue(), 2000)

    // Limits
    setInteger(settings_pack.int_types.alert_queue_size.swigValue(), 5000)
    // Options hold KiB/s while libtorrent expects bytes per second, so 500 becomes 512000. A value
    // of 0 stays 0, which libtorrent treats as unlimited. Inputs must stay at or below 2097151 for
    // the product to fit in an Int.
    setInteger(settings_pack.int_types.download_rate_limit.swigValue(), options.globalMaxDownloadSpeed * 1024)
    setInteger(settings_pack.int_types.upload_rate_limit.swigValue(), options.globalMaxUploadSpeed * 1024)
    setInteger(settings_pack.int_types.connections_limit.swigValue(), options.connectionsLimit)
    setInteger(settings_pack.int_types.max_peerlist_size.swigValue(), 200)
    setInteger(settings_pack.int_types.active_downloads.swigValue(), options.maxDownloadCount)
    setInteger(settings_pack.int_types.stop_tracker_timeout.swigValue(), 0)

    // Proxy and encryption
    setInteger(settings_pack.int_types.proxy_type.swigValue(), options.proxyType)
    setString(settings_pack.string_types.proxy_hostname.swigValue(), options.proxyHost)
    setInteger(settings_pack.int_types.proxy_port.swigValue(), options.proxyPort)
    setString(settings_pack.string_types.proxy_username.swigValue(), options.proxyUser)
    setString(settings_pack.string_types.proxy_password.swigValue(), options.proxyPassword)
    setInteger(settings_pack.int_types.in_enc_policy.swigValue(), options.inEncPolicy)
    setInteger(settings_pack.int_types.out_enc_policy.swigValue(), options.outEncPolicy)
    setInteger(settings_pack.int_types.allowed_enc_level.swigValue(), options.allowedEncLevel)
    setBoolean(settings_pack.bool_types.prefer_rc4.swigValue(), options.preferRc4)
}

/**
 * Computed once when this file's properties are initialized; the libtorrent part comes from libtorrent.version().
 */
private val USER_AGENT = "aTorrent/3093 libtorrent/${libtorrent.version()}"
