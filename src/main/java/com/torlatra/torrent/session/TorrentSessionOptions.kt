/*
 * Holds the session configuration and derives from it the SettingsPack and SessionParams used to
 * start a session. Each default is read from saved preferences whenever the constructor runs
 * without that argument. Because this is a data class, copy() also rebuilds both derived objects.
 */
package com.torlatra.torrent.session

import com.frostwire.jlibtorrent.SessionParams
import com.frostwire.jlibtorrent.SettingsPack
import com.torlatra.torrent.prefs.allowedEncLevel as savedAllowedEncLevel
import com.torlatra.torrent.prefs.connectionsLimit as savedConnectionsLimit
import com.torlatra.torrent.prefs.download
import com.torlatra.torrent.prefs.inEncPolicy as savedInEncPolicy
import com.torlatra.torrent.prefs.lsd
import com.torlatra.torrent.prefs.maxDownloads
import com.torlatra.torrent.prefs.natpmp
import com.torlatra.torrent.prefs.outEncPolicy as savedOutEncPolicy
import com.torlatra.torrent.prefs.p2p_port
import com.torlatra.torrent.prefs.preferRc4 as savedPreferRc4
import com.torlatra.torrent.prefs.proxy_host
import com.torlatra.torrent.prefs.proxy_pass
import com.torlatra.torrent.prefs.proxy_port
import com.torlatra.torrent.prefs.proxy_types
import com.torlatra.torrent.prefs.proxy_user
import com.torlatra.torrent.prefs.upload
import com.torlatra.torrent.prefs.upnp

data class TorrentSessionOptions(
    val enableLogging: Boolean = false,
    val anonymousMode: Boolean = false,
    val globalMaxDownloadSpeed: Int = download,
    val globalMaxUploadSpeed: Int = upload,
    val connectionsLimit: Int = savedConnectionsLimit,
    val maxDownloadCount: Int = maxDownloads,
    val listenPort: Int = p2p_port,
    val enableLsd: Boolean = lsd,
    val enableUpnp: Boolean = upnp,
    val enableNatPmp: Boolean = natpmp,
    val proxyType: Int = proxy_types,
    val proxyHost: String = proxy_host,
    val proxyPort: Int = proxy_port,
    val proxyUser: String = proxy_user,
    val proxyPassword: String = proxy_pass,
    val inEncPolicy: Int = savedInEncPolicy,
    val outEncPolicy: Int = savedOutEncPolicy,
    val allowedEncLevel: Int = savedAllowedEncLevel,
    val preferRc4: Boolean = savedPreferRc4,
    val dhtNodeLimit: Int = 256
) {

    /**
     * The lazy must be declared before sessionParams. The initializer for sessionParams reads
     * settings during construction, so in practice the pack is built eagerly, and reversing the
     * order would hit an uninitialized holder.
     */
    private val settingsHolder = lazy {
        SettingsPack().applyOptions(this)
    }

    val settings: SettingsPack
        get() = settingsHolder.value

    val sessionParams: SessionParams = SessionParams(settings)

    /**
     * A getter with no backing field, so applyOptions can read it while the constructor is still
     * running. It yields a comma-separated host:port list for DHT bootstrapping.
     */
    val dhtBootstrapNodes: String
        get() = "dht.libtorrent.org:25401," +
                "router.bittorrent.com:6881," +
                "router.utorrent.com:6881," +
                "dht.transmissionbt.com:6881," +
                "dht.aelitis.com:6881"
}
