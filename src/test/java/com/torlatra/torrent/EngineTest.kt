/*
 * Tests the engine without any screen: torrents are added the way the add-torrent screen does it,
 * through interactors from App's Koin graph, and results are read from the torrent-list stream
 * that observeList stores in shown or from the Room DAO on an IO thread. Peers come from
 * TestTracker, seeder and loopbackSession, each given the cleanup list, and tearDown runs those
 * undo actions newest first before stopEngine and stopKoin. The engine works on its own threads,
 * so await polls a condition while idling the main looper, and awaitTorrent waits in the same way
 * for one torrent, found by name.
 */
package com.torlatra.torrent

import android.os.Looper
import com.frostwire.jlibtorrent.TorrentBuilder
import com.frostwire.jlibtorrent.TorrentInfo
import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.addtorrent.main.AddTorrentMainInteractor
import com.torlatra.torrent.addtorrent.main.StartResult
import com.torlatra.torrent.createtorrent.interactor.CreateTorrentInteractor
import com.torlatra.torrent.data.room.TorrentEntityDao
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.download.control.TorrentActionsController
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.downloadlist.TorrentListContract
import com.torlatra.torrent.prefs.pauseDownloaded
import com.torlatra.torrent.presentation.service.TorrentService
import com.torlatra.torrent.usecase.info.TorrentDetailsState
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.random.Random

/**
 * The engine's jobs through TorrentManager as App's Koin modules wire it, on loopback only: a
 * tracker and a seeding or leeching jlibtorrent session that the test starts, files it makes.
 */
@RunWith(RobolectricTestRunner::class)
class EngineTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Undo actions for subscriptions and loopback helpers, run newest first in tearDown.
     */
    private val cleanup = mutableListOf<() -> Unit>()
    private val koin get() = GlobalContext.get()
    /** What the torrent list shows, observed as the list screen observes it. */
    private var shown: List<DownloadInfo> = emptyList()
    private val torrents: List<DownloadInfo> get() = shown

    @Before
    fun setUp() {
        // The device is on Wi-Fi (the default setting downloads on Wi-Fi only), charged and plugged in.
        onWifiAndCharged()
        // Subscribed before any torrent is added, so no list update is missed; the idle lets the
        // first emission arrive.
        observeList()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun observeList() {
        // Called again after a simulated restart, because the new Koin graph provides a new
        // TorrentListContract.
        val subscription = koin.get<TorrentListContract>().observeTorrents().subscribe { shown = it }
        cleanup += { subscription.dispose() }
    }

    @After
    fun tearDown() {
        // Helpers and subscriptions go first, then the engine, and Koin last since the others may
        // still use its objects.
        cleanup.reversed().forEach { runCatching(it) }
        stopEngine()
        stopKoin()
    }

    @Test
    fun addTorrentFileStoresItAndShowsNameSizeAndFiles() {
        val data = folder("album", 3000, 5000)
        val torrent = torrentFile(data, null)
        val dest = tmp.newFolder("dest")

        assertEquals(StartResult.TORRENT_STARTED, addThroughScreen(torrent.path, dest))

        val shown = awaitTorrent("album") { it.files.size == 2 }
        // The two files sum to 3000 + 5000 = 8000 bytes.
        assertEquals(8000L, shown.totalSize)
        assertEquals(listOf("a.bin", "b.bin"), shown.files.map { File(it.path).name }.sorted())
        val stored = io { koin.get<TorrentEntityDao>().getEntities() }
        // The stored entity records the path of the .torrent that was added.
        assertEquals(listOf(torrent.path), stored.map { it.createdTorrentUri })
        assertEquals(2, stored.single().files.size)
    }

    @Test
    fun magnetLinkGetsMetadataFromAPeerThenIsAdded() {
        val tracker = TestTracker(cleanup)
        val data = folder("album", 40_000, 20_000)
        val info = TorrentInfo(torrentFile(data, tracker.url))
        seeder(cleanup, info, data.parentFile!!)
        val dest = tmp.newFolder("dest")
        // The magnet carries only the info hash, a display name and the tracker, so the size and
        // file list must come from the seeder.
        val magnet = "magnet:?xt=urn:btih:${info.infoHash().toHex()}&dn=album&tr=${tracker.url}"

        assertEquals(StartResult.TORRENT_STARTED, addThroughScreen(magnet, dest))

        val shown = awaitTorrent("album") { it.files.size == 2 }
        assertEquals(60_000L, shown.totalSize)
        assertEquals(1, io { koin.get<TorrentEntityDao>().getEntities() }.size)
        // The .torrent written from the metadata keeps every tracker in order, the magnet's own
        // first, whose peer then seeds it.
        assertEquals(tracker.url, shown.trackersUri.first())
        // Finishing shows that the peer found through the tracker then supplies the files.
        awaitTorrent("album", 60) { it.status.isFinished }
    }

    @Test
    fun downloadFromASeederReportsProgressAndEndsWithTheSeedersFiles() {
        val tracker = TestTracker(cleanup)
        val data = folder("album", 300_000, 200_000)
        val torrent = torrentFile(data, tracker.url)
        // 500000 bytes at 100000 bytes per second take about five seconds, long enough for a
        // snapshot taken mid-download.
        seeder(cleanup, TorrentInfo(torrent), data.parentFile!!, uploadLimit = 100_000)
        val dest = tmp.newFolder("dest")

        addThroughScreen(torrent.path, dest)

        var sawRunning = false
        awaitTorrent("album", 60) {
            // sawRunning makes the sequential switch happen only once, on the first snapshot
            // showing speed, connections and partial progress.
            if (!sawRunning && !it.status.isFinished && it.downloadSpeed > 0 && it.maxConnections > 0 && it.percent in 1..99) {
                sawRunning = true
                // Made sequential midway, the engine restarts the transfer, which goes on from the same peer.
                koin.get<TorrentManager>().setSequentialDownload(it.torrentHash, true)
            }
            it.status.isFinished
        }
        assertTrue("progress, speed and peers reported while downloading", sawRunning)
        // The download is correct only if every file matches the seeder's byte for byte.
        for (name in listOf("a.bin", "b.bin"))
            assertArrayEquals(File(data, name).readBytes(), File(dest, "album/$name").readBytes())
    }

    @Test
    fun stopWhenDownloadedPausesAFinishedDownload() {
        // Set before the add, so the setting is in place when the download completes.
        pauseDownloaded = true
        val tracker = TestTracker(cleanup)
        val data = folder("album", 40_000, 20_000)
        val torrent = torrentFile(data, tracker.url)
        seeder(cleanup, TorrentInfo(torrent), data.parentFile!!)
        val dest = tmp.newFolder("dest")

        addThroughScreen(torrent.path, dest)

        // Paused once whole, it shows as finished instead of seeding.
        awaitTorrent("album", 60) { it.status == TorrentStatus.FINISHED && it.isFinished }
        assertArrayEquals(File(data, "a.bin").readBytes(), File(dest, "album/a.bin").readBytes())
    }

    @Test
    fun pauseResumeAndRemoveWithAndWithoutFiles() {
        val dest = tmp.newFolder("dest")
        // Both data folders sit inside dest, so each torrent's files are already in the save
        // folder.
        val kept = folder("kept", 20_000, 20_000, parent = dest)
        val dropped = folder("dropped", 20_000, parent = dest)
        // Half there, no peers: it stays downloading.
        addThroughScreen(torrentFile(kept, null).also { File(kept, "b.bin").delete() }.path, dest)
        // One add at a time, as the add screen does: a second add before the first shows may take its alert.
        val id = awaitTorrent("kept") { it.status == TorrentStatus.DOWNLOADING }.torrentHash
        // dropped is complete in dest, so it finishes without any peer.
        addThroughScreen(torrentFile(dropped, null).path, dest)
        val actions = koin.get<TorrentActionsController>()

        actions.pauseTorrents(id).subscribeOn(Schedulers.io()).blockingAwait()
        awaitTorrent("kept") { it.status == TorrentStatus.PAUSED }
        actions.resumeTorrents(id).subscribeOn(Schedulers.io()).blockingAwait()
        awaitTorrent("kept") { it.status == TorrentStatus.DOWNLOADING }

        // whole = false removes only the torrent, and a.bin stays on disk; whole = true below also
        // deletes dropped's files.
        actions.removeTorrents(id, whole = false).subscribeOn(Schedulers.io()).blockingAwait()
        actions.removeTorrents(awaitTorrent("dropped") { it.status.isFinished }.torrentHash, whole = true).subscribeOn(Schedulers.io()).blockingAwait()
        // Removal must reach both the shown list and the database.
        await("both removed") { torrents.isEmpty() && io { koin.get<TorrentEntityDao>().getEntities() }.isEmpty() }
        assertTrue(File(kept, "a.bin").exists())
        // Polled, because the files are deleted after the removal completes.
        await("files removed") { !File(dropped, "a.bin").exists() }
    }

    @Test
    fun downloadPausedAndResumedWhileASeederIsThereReconnectsAndCompletes() {
        val tracker = TestTracker(cleanup)
        val data = folder("album", 200_000, 100_000)
        val torrent = torrentFile(data, tracker.url)
        seeder(cleanup, TorrentInfo(torrent), data.parentFile!!, uploadLimit = 50_000)
        val dest = tmp.newFolder("dest")
        addThroughScreen(torrent.path, dest)
        val actions = koin.get<TorrentActionsController>()
        // Paused somewhere between 10% and 70%, so both parts of the transfer happen.
        val id = awaitTorrent("album") { it.percent in 10..70 }.torrentHash

        actions.pauseTorrents(id).subscribeOn(Schedulers.io()).blockingAwait()
        awaitTorrent("album") { it.status == TorrentStatus.PAUSED }
        actions.resumeTorrents(id).subscribeOn(Schedulers.io()).blockingAwait()

        awaitTorrent("album", 40) { it.status.isFinished }
        for (name in listOf("a.bin", "b.bin"))
            assertArrayEquals(File(data, name).readBytes(), File(dest, "album/$name").readBytes())
    }

    @Test
    fun restartRestoresStoredTorrentsWithTheirState() {
        val dest = tmp.newFolder("dest")
        val running = folder("running", 20_000, parent = dest)
        val paused = folder("paused", 20_000, 20_000, parent = dest)
        // Started with startCommand as the system would, and kept so it can be destroyed to
        // simulate the process ending.
        val service = Robolectric.buildService(TorrentService::class.java).create().startCommand(0, 1)
        // One add at a time, as the add screen does: the probe state is shared.
        addThroughScreen(torrentFile(running, null).path, dest)
        // A single complete file already in dest makes the torrent seed at once.
        awaitTorrent("running") { it.status == TorrentStatus.SEEDING }
        addThroughScreen(torrentFile(paused, null).path, dest)
        val pausedId = awaitTorrent("paused") { it.status == TorrentStatus.SEEDING }.torrentHash
        koin.get<TorrentActionsController>().pauseTorrents(pausedId).subscribeOn(Schedulers.io()).blockingAwait()
        // Once paused, a seeding torrent is shown as FINISHED.
        awaitTorrent("paused") { it.status == TorrentStatus.FINISHED }

        // The process ends: the service is destroyed, the engine stops, App starts again.
        service.destroy()
        stopEngine()
        stopKoin()
        (RuntimeEnvironment.getApplication() as App).onCreate()
        observeList()
        // A new list subscription and a new service are needed, because the old ones belong to the
        // stopped Koin graph.
        Robolectric.buildService(TorrentService::class.java).create().startCommand(0, 1)

        awaitTorrent("running") { it.status == TorrentStatus.SEEDING }
        // A finished download that was paused comes back paused (shown finished) with its progress.
        awaitTorrent("paused") { it.status == TorrentStatus.FINISHED && it.percent == 100 }
        // Both stored torrents come back and no more.
        assertEquals(2, torrents.size)
    }

    @Test
    fun createdTorrentFromAFolderIsAddedAndSeeded() {
        val tracker = TestTracker(cleanup)
        val data = folder("made", 50_000, 30_000)
        val interactor = koin.get<CreateTorrentInteractor> { parametersOf(data.path) }

        // The interactor writes made.torrent beside the folder (checked below), and the torrent is
        // added so the app seeds it.
        interactor.createTorrent(data, 16 * 1024, "", tracker.url, "made here").subscribeOn(Schedulers.io()).blockingFirst()

        // Written next to the data folder, not inside it.
        val torrent = File(data.parentFile, "made.torrent")
        assertEquals("made here", TorrentInfo(torrent).comment())
        awaitTorrent("made") { it.status.isFinished }
        val leech = tmp.newFolder("leech")
        // A separate loopback session downloads from the app, so the app itself is the seeder
        // here.
        loopbackSession(cleanup).download(TorrentInfo(torrent), leech)
        await("leecher got the files", 60) {
            // Length is compared first, so a file still growing fails cheaply before its bytes are
            // read.
            listOf("a.bin", "b.bin").all { File(leech, "made/$it").let { f -> f.length() == File(data, it).length() && f.readBytes().contentEquals(File(data, it).readBytes()) } }
        }
    }

    // ---- helpers ----

    /** What the add-torrent screen does: load the source, pick the folder, start. */
    private fun addThroughScreen(source: String, dest: File): StartResult {
        // The add interactor reads the save folder from this shared state, so it must be set
        // before the interactor is made.
        koin.get<TorrentDetailsState>().savePath = dest.path
        val interactor = koin.get<AddTorrentMainInteractor> { parametersOf(source) }
        // The source is loaded first; startTorrent works on what saveTorrentUri stored, so the two
        // calls must stay in this order.
        interactor.saveTorrentUri().subscribeOn(Schedulers.io()).blockingAwait()
        return interactor.startTorrent(true).subscribeOn(Schedulers.io()).blockingFirst()
    }

    private fun folder(name: String, vararg sizes: Int, parent: File = tmp.newFolder()): File {
        val dir = File(parent, name).apply { mkdirs() }
        // Files are named a.bin, b.bin and so on by their position among the sizes.
        sizes.forEachIndexed { i, size -> File(dir, "${'a' + i}.bin").writeBytes(Random.nextBytes(size)) }
        return dir
    }

    private fun torrentFile(data: File, trackerUrl: String?): File {
        // 16 KiB pieces give even small test files several pieces.
        val entry = TorrentBuilder().path(data).pieceSize(16 * 1024).apply { trackerUrl?.let { addTracker(it) } }.generate().entry()
        // A fresh folder keeps the .torrent out of the data folder it describes.
        return File(tmp.newFolder(), data.name + ".torrent").apply { writeBytes(entry.bencode()) }
    }

    private fun awaitTorrent(name: String, seconds: Int = 30, check: (DownloadInfo) -> Boolean): DownloadInfo {
        var found: DownloadInfo? = null
        // Returns the snapshot that matched, so callers can read its hash or progress.
        await("$name shown as expected", seconds) { torrents.firstOrNull { it.name == name }?.takeIf(check)?.also { found = it } != null }
        return found!!
    }

    /**
     * seconds is widened to Long before multiplying by 1000.
     */
    private fun await(what: String, seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            // The failure message lists each shown torrent's name, status and percent at the
            // moment of timeout.
            assertFalse("timed out: $what (${torrents.map { "${it.name} ${it.status} ${it.percent}%" }})", System.currentTimeMillis() > end)
            // Idling first delivers pending list updates to shown before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    /**
     * Runs job on an RxJava IO thread and blocks until it returns, keeping DAO calls off the main
     * thread that Robolectric runs the test on.
     */
    private fun <T> io(job: () -> T): T = io.reactivex.Single.fromCallable(job).subscribeOn(Schedulers.io()).blockingGet()


}
