/*
 * Shares one lazily created SessionManager across the app and adds helpers to it: removing a
 * torrent while reporting failures as non-fatal analytics exceptions, and registering alert
 * listeners through a Kotlin callback. fetchMetadata uses that shared session to turn a magnet URI
 * into torrent metadata bytes. It appends the default trackers to the decoded URI, starts the
 * session with fixed listening, DHT and queue settings, and waits on a latch that the DHT alerts
 * release. It then fetches the magnet and stops the session. The listener must be registered
 * before start(), and the wait must end before fetchMagnet() runs.
 */
package com.torlatra.torrent.c.f.mapping

import com.frostwire.jlibtorrent.swig.settings_pack
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.torlatra.core.common.util.TimedLatch
import com.torlatra.torrent.App
import com.frostwire.jlibtorrent.AlertListener
import com.frostwire.jlibtorrent.SessionHandle
import com.frostwire.jlibtorrent.SessionManager
import com.frostwire.jlibtorrent.SessionParams
import com.frostwire.jlibtorrent.SettingsPack
import com.frostwire.jlibtorrent.TorrentHandle
import com.frostwire.jlibtorrent.alerts.Alert
import com.frostwire.jlibtorrent.alerts.AlertType
import kotlinx.coroutines.runBlocking
import java.net.URLDecoder

/**
 * Each entry becomes one "tr=" parameter appended to the magnet URI in fetchMetadata, in list
 * order.
 */
private val defaultTrackers: List<String> = listOf(
   "udp://tracker.leechers-paradise.org:6969/announce",
    "udp://tracker.coppersurfer.tk:6969/announce",
    "udp://tracker.internetwarriors.net:1337/announce",
    "udp://retracker.akado-ural.ru:80/announce",
    "udp://tracker.moeking.me:6969/announce",
    "udp://carapax.net:6969/announce",
    "udp://retracker.baikal-telecom.net:2710/announce",
    "udp://bt.dy20188.com:80/announce",
    "udp://tracker.nyaa.uk:6969/announce",
    "udp://carapax.net:6969/announce",
    "udp://amigacity.xyz:6969/announce",
    "udp://tracker.supertracker.net:1337/announce",
    "udp://tracker.cyberia.is:6969/announce",
    "udp://tracker.openbittorrent.com:80/announce",
    "udp://tracker.msm8916.com:6969/announce",
    "udp://tracker.sktorrent.net:6969/announce",
    "udp://bt.rutor.org:2710",
    "http://tracker.thepiratebay.org/announce",
    "udp://tracker.thepiratebay.org:80/announce",
    "udp://denis.stalker.h3q.com:6969/announce",
    "http://denis.stalker.h3q.com:6969/announce",
    "udp://open.demonii.com:1337",
    "udp://tracker.coppersurfer.tk:6969",
    "udp://tracker.leechers-paradise.org:6969",
    "http://tracker.openbittorrent.com/announce",
    "udp://tracker.openbittorrent.com:80/announce",
    "http://tracker.torrentbay.to:6969/announce",
    "http://tracker.istole.it:80/announce",
    "http://tracker.torrent.to:2710/announce",
    "http://papaja.v2v.cc:6970/announce",
    "udp://tracker.publicbt.com:80/announce",
    "http://tracker3.torrentino.com/announce?passkey=00000000000000000000000000000000",
    "http://bt.nnm-club.ru:2710/announce",
    "http://bt.nnm-club.info:2710/announce",
    "http://www.filebase.ws:5678/announce",
    "http://exodus.desync.com/announce",
    "http://www.progressivetorrents.com/announce.php",
    "http://retracker.bashtel.ru/announce.php",
    "http://piratbit.net/bt/announce.php",
    "http://sound-park.ru/announce.php",
    "udp://tracker.trackerfix.com:83/announce",
    "udp://tracker.opentrackr.org:1337/announce",
    "udp://tracker.zer0day.to:1337/announce",
    "udp://explodie.org:6969/announce",
    "udp://eddie4.nl:6969/announce",
    "udp://tracker.ilibr.org:6969/announce",
    "udp://shadowshq.yi.org:6969/announce",
    "udp://shubt.net:2710",
    "http://retracker.local/announce",
    "http://tracker.filetracker.pl:8089/announce",
    "http://tracker2.wasabii.com.tw:6969/announce",
    "http://tracker.grepler.com:6969/announce",
    "http://80.246.243.18:6969/announce",
    "http://125.227.35.196:6969/announce",
    "http://tracker.tiny-vps.com:6969/announce",
    "http://87.248.186.252:8080/announce",
    "http://www.torrentheaven.de/announce.php",
    "http://tracker.mp3-es.com/announce.php",
    "http://210.244.71.25:6969/announce",
    "http://46.4.109.148:6969/announce",
    "http://tracker.dler.org:6969/announce"
)

/**
 * Kotlin's default lazy is synchronized, so the SessionManager is built once, on the first read of
 * session, whichever thread does it.
 */
private val sessionHolder = lazy {
    SessionManager()
}

/**
 * Every caller, fetchMetadata included, gets this same instance, so start() and stop() on it
 * affect all users.
 */
val session: SessionManager get() = sessionHolder.value

/**
 * Any Exception from the removal is caught and sent to App.defaultTracker as a non-fatal exception
 * hit, described with the current thread's name; the caller never sees it.
 */
fun SessionManager.removeTorrent(torrentHandle: TorrentHandle) {
    try {
        sessionHandle().removeTorrent(torrentHandle)
    } catch (t: Exception) {
        App.defaultTracker.send(
            HitBuilders.ExceptionBuilder()
                .setDescription(
                    StandardExceptionParser(App.context, null)
                        .getDescription(Thread.currentThread().name, t)
                )
                .setFatal(false)
                .build()
        )
    }
}

/**
 * Wraps the single type in a one-element list and delegates, so the returned listener is already
 * registered.
 */
fun SessionManager.addListener(type: AlertType, callback: (AlertListener, AlertType, Alert<*>) -> Unit): AlertListener {
    return addListener(listOf(type), callback)
}

/**
 * The listener is passed to addListener() before it is returned, and alerts whose type() is null never reach
 * the callback.
 */
fun SessionManager.addListener(types: List<AlertType>, callback: (AlertListener, AlertType, Alert<*>) -> Unit): AlertListener {
    return object : AlertListener {
        override fun types(): IntArray {
            // Converts each AlertType to its swig int, e.g. listOf(SESSION_STATS, DHT_STATS) gives
            // a two-element IntArray.
            return types.map(AlertType::swig).toIntArray()
        }

        override fun alert(alert: Alert<*>?) {
            // The listener itself is passed to the callback so the callback can unregister it.
            alert?.type()?.let { type ->
                callback(this, type, alert)
            }
        }
    }.apply {
        // Inside apply, this is the listener, so the receiver is qualified to reach the
        // SessionManager; its member addListener(AlertListener) takes precedence over these
        // extensions.
        this@addListener.addListener(this)
    }
}

/**
 * Creates a new SessionHandle wrapper around swig() on every call.
 */
fun SessionManager.sessionHandle(): SessionHandle = SessionHandle(swig())

fun fetchMetadata(torrentMagnetUri: String): ByteArray {
    try {
        // Add the trackers to the torrent.
        val fullTorrentMagnetUri =
            (URLDecoder.decode(torrentMagnetUri, "utf-8") + "&" +
                    defaultTrackers.joinToString("&") { "tr=$it" })

        // These settings reach libtorrent only through SessionParams at start(), so they apply
        // only if the shared session is started here.
        val sessionSettings = SettingsPack().apply {
            // Set up listening ports for incoming connections.
            setString(
                settings_pack.string_types.listen_interfaces.swigValue(),
                "0.0.0.0:6881,[::]:6881"
            )
            // If port 6881 cannot be bound, libtorrent tries the following ports, up to 10 more
            // times.
            setInteger(
                settings_pack.int_types.max_retry_port_bind.swigValue(),
                10
            )
            // DHT bootstrap nodes.
            setString(
                settings_pack.string_types.dht_bootstrap_nodes.swigValue(),
                dhtNodes()
            )
            setInteger(settings_pack.int_types.active_limit.swigValue(), 2000)
            setInteger(settings_pack.int_types.stop_tracker_timeout.swigValue(), 0)
            // Caps how many alerts libtorrent queues before dropping new ones.
            setInteger(settings_pack.int_types.alert_queue_size.swigValue(), 5000)
        }

        val sessionParams = SessionParams(sessionSettings)

        // Shared between the DHT_STATS callback, which counts it down, and the wait after
        // postDhtStats().
        val subject = TimedLatch()
        val listener = session.addListener(
            types = listOf(AlertType.SESSION_STATS, AlertType.DHT_STATS)
        ) { _, type, _ ->
            if (type == AlertType.SESSION_STATS) {
                // Calls postDhtStats() again for every SESSION_STATS alert, as is done once after start() below,
                // so the check repeats until the latch is released.
                session.postDhtStats()
            }

            if (type == AlertType.DHT_STATS) {
                // The latch opens once stats().dhtNodes() reaches 10 or more; below that, this alert changes
                // nothing.
                if (session.stats().dhtNodes() >= 10) {
                    subject.countDown()
                }
            }
        }

        // The listener is registered before start() and postDhtStats() run, so alerts they raise are not missed.
        session.start(sessionParams)

        session.postDhtStats()

        subject.awaitInBackground()

        // Removing the listener ends the SESSION_STATS to postDhtStats() loop set up above.
        session.removeListener(listener)

        val data = runBlocking {
            // 120 is the timeout argument jlibtorrent's fetchMagnet takes for getting the
            // metadata.
            session.fetchMagnet(fullTorrentMagnetUri, 120)
        }
        // Reached only after fetchMagnet() returns; if it throws, stop() is skipped and the empty array is
        // returned.
        runBlocking {
            // Stops the shared session, so it is no longer running for any other user of session.
            session.stop()
        }
        return data
    } catch (ex: Exception) {
        ex.printStackTrace()
        // The stack trace is only printed; an empty array is the sole failure signal to the
        // caller.
        return byteArrayOf()
    }
}

/**
 * Builds a comma-separated host:port list with no trailing comma, the form dht_bootstrap_nodes
 * takes: "dht.libtorrent.org:25401,router.bittorrent.com:6881,...,dht.aelitis.com:6881".
 */
private fun dhtNodes(): String {
    var nodes = ""
    nodes += "dht.libtorrent.org:25401,"
    nodes += "router.bittorrent.com:6881,"
    nodes += "router.utorrent.com:6881,"
    nodes += "dht.transmissionbt.com:6881,"
    nodes += "dht.aelitis.com:6881"
    return nodes
}
