/*
 * Robolectric tests of isTorrentSource and Context.createTorrentFileFromUri. They check which
 * strings count as sources, and that an http URL is fetched into java.io.tmpdir under its path's
 * last segment with the query dropped. The download test serves a small bencoded body from a JDK
 * HttpServer and compares the bytes. stopKoin runs after each test to end any Koin context left
 * running.
 */
package com.torlatra.core.common.util

import android.content.Context
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.koin.core.context.stopKoin
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class TorrentSourceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun stopApp() = stopKoin()

    @Test
    fun acceptsTheFourSourceKindsOnly() {
        assertTrue(isTorrentSource("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567"))
        assertTrue(isTorrentSource("/sdcard/Download/linux.torrent"))
        assertTrue(isTorrentSource("http://127.0.0.1/linux.torrent"))
        assertTrue(isTorrentSource("content://downloads/public_downloads/7"))
        // An upper-case extension on a bare name, and an ftp URL, are both refused.
        assertFalse(isTorrentSource("linux.TORRENT"))
        assertFalse(isTorrentSource("ftp://127.0.0.1/linux"))
        // A magnet is a source but yields no file.
        assertNull(context.createTorrentFileFromUri("magnet:?xt=urn:btih:0123"))
    }

    @Test
    fun downloadsAnHttpTorrentIntoTheTemporaryFolder() {
        val body = "d4:infod4:name5:linuxee".toByteArray()
        // Port 0 lets the system pick a free port, which is read back for the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/files/linux.torrent") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/files/linux.torrent?from=test"
            val file = context.createTorrentFileFromUri(url)!!

            // The file is named from the path's last segment; the ?from=test query is not part of
            // it.
            assertEquals(File(System.getProperty("java.io.tmpdir"), "linux.torrent"), file)
            assertArrayEquals(body, file.readBytes())
        } finally {
            server.stop(0)
        }
    }
}
