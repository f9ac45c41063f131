/*
 * Builds the far end of test downloads on loopback. It provides libtorrent sessions that listen on
 * one loopback port, seeders made from those sessions, and an HTTP tracker that answers each
 * announce with the ports of the other announcers of the same torrent. Every helper appends its
 * own shutdown to the caller's cleanup list. stopEngine reaches the program's own sessions by
 * reflection and stops the ones already created.
 */
package com.torlatra.torrent

import com.frostwire.jlibtorrent.SessionManager
import com.frostwire.jlibtorrent.SessionParams
import com.frostwire.jlibtorrent.SettingsPack
import com.frostwire.jlibtorrent.TorrentInfo
import com.frostwire.jlibtorrent.swig.settings_pack
import com.sun.net.httpserver.HttpServer
import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.session.BaseTorrentSession
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import org.koin.core.context.GlobalContext

// The other side of the tests' downloads, on loopback: a tracker and peers. Each is ended by cleanup.

/** A jlibtorrent session on a free loopback port, without DHT nodes or LSD. */
internal fun loopbackSession(cleanup: MutableList<() -> Unit>, uploadLimit: Int = 0): SessionManager {
    val port = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
    val settings = SettingsPack()
        .setString(settings_pack.string_types.listen_interfaces.swigValue(), "${InetAddress.getLoopbackAddress().hostAddress}:$port")
        .setString(settings_pack.string_types.dht_bootstrap_nodes.swigValue(), "")
        .setBoolean(settings_pack.bool_types.enable_lsd.swigValue(), false)
        .setInteger(settings_pack.int_types.upload_rate_limit.swigValue(), uploadLimit)
    return SessionManager().apply {
        start(SessionParams(settings))
        cleanup += { stop() }
    }
}

/** A session seeding info from saveDir. */
internal fun seeder(cleanup: MutableList<() -> Unit>, info: TorrentInfo, saveDir: File, uploadLimit: Int = 0) =
    loopbackSession(cleanup, uploadLimit).apply { download(info, saveDir) }

/** An HTTP tracker answering announces with the other peers of the swarm, compact. */
internal class TestTracker(cleanup: MutableList<() -> Unit>) {
    /**
     * Maps the raw info-hash, held as one char per byte, to the listen ports announced for it; a
     * peer is known by its port alone, since every peer is on loopback.
     */
    private val swarms = ConcurrentHashMap<String, MutableSet<Int>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/announce") { exchange ->
            val query = exchange.requestURI.rawQuery.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val swarm = swarms.getOrPut(URLDecoder.decode(query["info_hash"], "ISO-8859-1")) { ConcurrentHashMap.newKeySet() }
            val port = query.getValue("port").toInt()
            // The others are taken before the update, so an announcer never gets its own port back
            // and the first announcer gets an empty list.
            val others = swarm.filter { it != port }
            if (query["event"] == "stopped") swarm -= port else swarm += port
            val body = ByteArrayOutputStream()
            body.write("d8:intervali2e5:peers${others.size * 6}:".toByteArray())
            // Each peer is four bytes of the loopback address, then the port with its high byte
            // first; write keeps the low 8 bits, so port 6881 (0x1AE1) gives 26 and then 225.
            others.forEach { body.write(InetAddress.getLoopbackAddress().address); body.write(it shr 8); body.write(it and 255) }
            body.write('e'.code)
            exchange.sendResponseHeaders(200, body.size().toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
        cleanup += { stop(0) }
    }
    val url = "http://localhost:${server.address.port}/announce"
}

/** Ends the engine's sessions as the end of the process would; the program never stops them. */
internal fun stopEngine() {
    val manager = runCatching { GlobalContext.get().get<TorrentManager>() }.getOrNull() ?: return
    // A Kotlin "by lazy" property keeps its Lazy in a field with the $delegate suffix; checking
    // isInitialized means nothing is created only to be stopped, which reading the property would
    // do.
    for (name in listOf("session\$delegate", "defaultSession\$delegate")) {
        val lazy = TorrentManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(manager) as Lazy<*>
        if (!lazy.isInitialized()) continue
        val holder = BaseTorrentSession::class.java.getDeclaredField("sessionHolder").apply { isAccessible = true }.get(lazy.value) as Lazy<*>
        if (holder.isInitialized()) (holder.value as SessionManager).stop()
    }
}
