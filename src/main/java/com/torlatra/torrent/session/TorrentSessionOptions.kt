package com.torlatra.torrent.session

import com.frostwire.jlibtorrent.SessionParams
import com.frostwire.jlibtorrent.SettingsPack
import com.torlatra.torrent.prefs.connectionsLimit as savedConnectionsLimit
import com.torlatra.torrent.prefs.download
import com.torlatra.torrent.prefs.maxDownloads
import com.torlatra.torrent.prefs.upload

/**
 * The defaults are read from Prefs when an instance is created, so later preference changes need a
 * new instance.
 */
data class TorrentSessionOptions(
    val enableLogging: Boolean = false,
    val anonymousMode: Boolean = false,
    val globalMaxDownloadSpeed: Int = download,
    val globalMaxUploadSpeed: Int = upload,
    val connectionsLimit: Int = savedConnectionsLimit,
    val maxDownloadCount: Int = maxDownloads,
    val dhtNodeLimit: Int = 256
) {

    private val settingsHolder = lazy {
        SettingsPack().applyOptions(this)
    }

    val settings: SettingsPack
        get() = settingsHolder.value

    /**
     * Built in the constructor, so the lazy settings are forced right away. applyOptions reads
     * this object after all constructor properties are set.
     */
    val sessionParams: SessionParams = SessionParams(settings)

    val dhtBootstrapNodes: String
        get() = "dht.libtorrent.org:25401," +
                "router.bittorrent.com:6881," +
                "router.utorrent.com:6881," +
                "dht.transmissionbt.com:6881," +
                "dht.aelitis.com:6881"
}
