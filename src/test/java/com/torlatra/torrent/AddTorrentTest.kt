package com.torlatra.torrent

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.widget.EditText
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.frostwire.jlibtorrent.TorrentInfo
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import com.torlatra.torrent.addtorrent.main.TorrentStateSource
import com.torlatra.torrent.filemanager2.FileManagerFragment
import com.torlatra.torrent.filemanager2.FileManagerMode
import com.torlatra.torrent.main.FileManagerNavigator
import com.torlatra.torrent.prefs.getDownloadDirectory
import com.torlatra.torrent.prefs.setDownloadDirectory
import android.os.Environment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.frostwire.jlibtorrent.TorrentBuilder
import com.torlatra.torrent.addtorrent.AddTorrentFragment
import com.torlatra.torrent.main.MainFragment
import com.torlatra.torrent.presentation.ui.screen.downloadinformation.DownloadInformationFragment
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import kotlin.random.Random

/** The add-torrent issue's jobs, from the launcher activity as Android starts it. */
@RunWith(RobolectricTestRunner::class)
class AddTorrentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val started = mutableListOf<ActivityController<out Activity>>()

    @get:Rule
    val temp = TemporaryFolder()

    @Before
    fun setUp() {
        // On Wi-Fi and charging, so added torrents run (the default setting downloads on Wi-Fi only).
        onWifiAndCharged()
        isPrivacyPolicyAccepted = true
        // Downloads go to the storage's Download folder (the app keeps the first test's storage path).
        setDownloadDirectory(downloads.apply { mkdirs() }.path)
    }

    private val downloads get() = File(Environment.getExternalStorageDirectory(), "Download")

    /** Starts the activity the manifest names for intent (the launcher one when intent is null). */
    private fun start(intent: Intent? = null): AppCompatActivity {
        val controller = launch(intent)
        started += controller
        idle()
        return controller.get() as AppCompatActivity
    }

    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun until(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: " + texts(started.last().get().window.decorView) }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun AppCompatActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    private fun AppCompatActivity.shows(vararg text: String) = texts(window.decorView).containsAll(text.toList())

    /** What a documents provider hands back for a picked file: its name and its bytes. */
    class Documents : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }
        override fun openFile(uri: Uri, mode: String) = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "application/x-bittorrent"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun addFromAFilePickedInThePickerOrTheFileManager() {
        val torrent = torrentFile(folder("picked", 3000, 5000))
        Robolectric.setupContentProvider(Documents::class.java, "documents")
        val activity = start()

        activity.findViewById<View>(R.id.actionAddTorrent)!!.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://documents${torrent.path}")))

        until { activity.screen() is AddTorrentFragment && activity.shows("picked") }

        // Up to Android 10 the same button opens the app's file manager (ADD_TORRENT) on the
        // download folder, which lists the .torrent files there; picking one opens the add screen.
        activity.onBackPressed()
        until { activity.screen() is MainFragment }
        torrent.copyTo(File(getDownloadDirectory(), "listed.torrent"))
        File(getDownloadDirectory(), "notes.txt").writeText("not a torrent")
        (activity as FileManagerNavigator).navigateToFileManager(FileManagerMode.ADD_TORRENT, "")
        until { activity.screen() is FileManagerFragment && activity.shows("listed") }
        assertFalse(activity.shows("notes"))
        activity.row("listed").findViewById<View>(R.id.layout)!!.performClick()
        until { activity.screen() is AddTorrentFragment && activity.shows("picked") }
    }

    /** The link dialog: empty and malformed links are refused, a .torrent URL and a magnet open the add screen. */
    @Test
    fun addFromALinkOrAMagnet() {
        val activity = start()
        fun openLink(text: String?) {
            activity.findViewById<View>(R.id.actionAddUrl)!!.performClick(); idle()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            val input = dialog.customView!!.findViewById<EditText>(R.id.inputField)!!
            if (text == null) dialog.customView!!.findViewById<View>(R.id.inputIcon)!!.performClick() else input.setText(text)
            dialog.getActionButton(DialogAction.POSITIVE).performClick()
        }
        fun refused() = ShadowDialog.getLatestDialog().let { it.isShowing && "Cannot open the link" in texts(it.window!!.decorView) }
        for (link in listOf("", "no link")) {
            openLink(link)
            until { refused() }
            ShadowDialog.getLatestDialog().dismiss()
        }

        // A .torrent served on this machine, pasted from the clipboard.
        val torrent = torrentFile(folder("served", 3000, 5000)).readBytes()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/served.torrent") { it.sendResponseHeaders(200, torrent.size.toLong()); it.responseBody.use { out -> out.write(torrent) } }
            start()
        }
        cleanup += { server.stop(0) }
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "http://127.0.0.1:${server.address.port}/served.torrent"))
        openLink(null)
        until { activity.screen() is AddTorrentFragment && activity.shows("served") }
        activity.onBackPressed()
        until { activity.screen() is MainFragment }

        // A magnet: its metadata comes from a peer the tracker names.
        val tracker = TestTracker(cleanup)
        val data = folder("album", 40_000, 20_000)
        val info = TorrentInfo(torrentFile(data, tracker.url))
        seeder(cleanup, info, data.parentFile!!)
        openLink("magnet:?xt=urn:btih:${info.infoHash().toHex()}&dn=album&tr=${tracker.url}")
        // The engine first waits for DHT nodes (there are none here), then asks the tracker's peer.
        until(60) { activity.screen() is AddTorrentFragment && activity.shows("album", "2 of 2 files selected") }
        // Started, the magnet's torrent is written from the metadata and joins the list.
        activity.findViewById<View>(R.id.action_add_torrent)!!.performClick()
        until { activity.screen() is MainFragment && activity.shows("album") }
    }

    /** Opens a .torrent file with the app, as a file manager does, and waits for the add screen. */
    private fun open(torrent: File): AppCompatActivity {
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.fromFile(torrent)))
        until { activity.screen() is AddTorrentFragment && activity.findViewById<View>(R.id.progress_bar)!!.visibility == View.GONE }
        return activity
    }

    /** The tabs are added when the screen's first effect arrives, which may follow the loading render. */
    private fun AppCompatActivity.selectFilesTab() {
        val tabs = findViewById<TabLayout>(R.id.tab_layout)!!
        until { tabs.tabCount == 2 }
        tabs.getTabAt(1)!!.select()
    }

    private val probe get() = GlobalContext.get().get<TorrentStateSource>()

    private fun AppCompatActivity.row(text: String): View {
        val list = findViewById<RecyclerView>(R.id.recycler_view)!!
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
    }

    /** Picks folder in the file manager (SELECT_DESTINATION), which opens on the current destination. */
    private fun AppCompatActivity.chooseDestination(folder: File) {
        until { findViewById<View>(R.id.select_folder_layout) != null }
        findViewById<View>(R.id.select_folder_layout)!!.performClick()
        until { screen() is FileManagerFragment && shows("Select destination folder", folder.name) }
        row(folder.name).findViewById<View>(R.id.folder_layout)!!.performClick()
        until { shows(folder.path) }
        findViewById<View>(R.id.fab)!!.performClick()
        until { screen() is AddTorrentFragment && shows(folder.path) }
    }

    @Test
    fun detailsTabShowsTheTorrentAndItsDestination() {
        val dest = File(getDownloadDirectory(), "dest").apply { mkdirs() }
        val activity = open(torrentFile(folder("album", 3000, 5000)))
        // Name, size, file count, the destination with its storage and free space.
        until { activity.shows("album", "7.81 KB", "2 of 2 files selected", "Internal memory", getDownloadDirectory()) }
        assertTrue(activity.findViewById<TextView>(R.id.free_space)!!.text.matches(Regex("[\\d.]+ [KMGT]?B")))

        activity.findViewById<View>(R.id.sequential_wrap)!!.performClick()
        activity.findViewById<View>(R.id.queue_wrap)!!.performClick()
        until { probe.torrent!!.isActive && probe.torrent!!.isNotified }

        activity.chooseDestination(dest)
        assertEquals(dest.path, probe.savePath)
    }

    @Test
    @Config(qualifiers = "h1000dp") // a screen tall enough for every row
    fun filesTabSelectsFilesAndTheSelectedSizeFollows() {
        val data = folder("album", 3000, 5000)
        // A subfolder whose name is part of a file name beside it (a.bin): the folder holds only its own file.
        File(data, "a.b").mkdir()
        File(data, "a.b/c.bin").writeBytes(ByteArray(1024))
        val activity = open(torrentFile(data))
        activity.selectFilesTab()
        // The tree: the files with their sizes, and the subfolder with its file.
        until { activity.shows("Deselect all", "2.92 KB", "4.88 KB", "a.b", "1.00 KB") }
        activity.row("4.88 KB").findViewById<View>(R.id.checkbox)!!.performClick()
        // The Details tab's selected size follows (the file row shows the same size).
        until { activity.shows("Select all", "2 of 3 files selected", "3.92 KB") }
        activity.row("a.b").findViewById<View>(R.id.checkbox)!!.performClick()
        until { activity.shows("1 of 3 files selected") && texts(activity.window.decorView).count { it == "2.92 KB" } == 2 }
        activity.findViewById<View>(R.id.toggle_wrap)!!.performClick()
        until { activity.shows("Deselect all", "3 of 3 files selected") }
        activity.findViewById<View>(R.id.toggle_wrap)!!.performClick()
        until { activity.shows("Select all", "0 of 3 files selected") }
    }

    @Test
    fun singleFileTorrentListsItsFileByName() {
        val activity = open(torrentFile(File(temp.newFolder(), "single").apply { writeBytes(ByteArray(1024)) }))
        activity.selectFilesTab()
        until { "single" in texts(activity.findViewById<RecyclerView>(R.id.recycler_view)!!) }
    }

    @Test
    fun startAddsTheTorrentWithItsFilesAndDestinationAndDownloads() {
        val tracker = TestTracker(cleanup)
        val data = folder("album", 32 * 1024, 20_000)
        val torrent = torrentFile(data, tracker.url)
        seeder(cleanup, TorrentInfo(torrent), data.parentFile!!)
        val dest = File(getDownloadDirectory(), "dest").apply { mkdirs() }
        val activity = open(torrent)
        activity.chooseDestination(dest)
        activity.selectFilesTab()
        until { activity.shows("b") }
        activity.row("b").findViewById<View>(R.id.checkbox)!!.performClick()
        until { activity.shows("1 of 2 files selected") }

        activity.findViewById<View>(R.id.action_add_torrent)!!.performClick()
        until { activity.screen() is MainFragment && activity.shows("album") }
        fun same(name: String) = File(dest, "album/$name").let { it.exists() && it.readBytes().contentEquals(File(data, name).readBytes()) }
        // The peer comes from the tracker's next answer once the seeder has checked its files.
        until(60) { texts(activity.window.decorView).any { it == "Finished" || it == "Seeding" } && same("a.bin") }
        assertFalse(same("b.bin"))
    }

    @Test
    fun startRefusesWithTheCodesDialogs() {
        fun dialogShows(text: String) = ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).any { t -> text in t } } == true
        // No file selected.
        var activity = open(torrentFile(folder("album", 3000, 5000)))
        activity.selectFilesTab()
        activity.findViewById<View>(R.id.toggle_wrap)!!.performClick()
        until { activity.shows("0 of 2 files selected") }
        activity.findViewById<View>(R.id.action_add_torrent)!!.performClick()
        until { dialogShows("No files selected") }
        ShadowDialog.getLatestDialog().dismiss()

        // More than the disk holds: a hand-made torrent of 64 TiB.
        val size = 1L shl 46
        val pieces = ByteArray(((size shr 30) * 20).toInt())
        val huge = File(temp.root, "huge.torrent").apply {
            writeBytes("d4:infod6:lengthi${size}e4:name4:huge12:piece lengthi${1 shl 30}e6:pieces${pieces.size}:".toByteArray() + pieces + "ee".toByteArray())
        }
        started.removeAt(0).pause().stop().destroy()
        activity = open(huge)
        activity.findViewById<View>(R.id.action_add_torrent)!!.performClick()
        until { dialogShows("Not enough free space") }
        ShadowDialog.getLatestDialog().dismiss()

        // A destination folder that is gone has no free space; started anyway, it is refused.
        val gone = File(temp.root, "gone")
        setDownloadDirectory(gone.path)
        started.removeAt(0).pause().stop().destroy()
        activity = open(torrentFile(folder("lost", 3000)))
        activity.findViewById<View>(R.id.action_add_torrent)!!.performClick()
        until { dialogShows("Not enough free space") }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { activity.shows("Folder unavailable: ${gone.path}") }

        // Already in the list.
        val torrent = torrentFile(folder("twice", 3000))
        setDownloadDirectory(downloads.path)
        started.removeAt(0).pause().stop().destroy()
        activity = open(torrent)
        activity.findViewById<View>(R.id.action_add_torrent)!!.performClick()
        until { activity.screen() is MainFragment && activity.shows("twice") }
        started.removeAt(0).pause().stop().destroy()
        activity = start(Intent(Intent.ACTION_VIEW, Uri.fromFile(torrent)))
        until { dialogShows("Already in the list") }
        // Its "open details" answer opens the download already in the list.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { activity.screen() is DownloadInformationFragment && activity.shows("twice") }
    }

    /** An unreadable .torrent opened from outside ends in the add screen's "not added" message. */
    @Test
    fun unreadableTorrentIsNotAdded() {
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.fromFile(File(temp.root, "bad.torrent").apply { writeText("not a torrent") })))
        until { activity.screen() is MainFragment && ShadowToast.getTextOfLatestToast()?.endsWith("was not added") == true }
    }

    /** Each add starts from the default folder as it is now, after a change in Settings since the last add. */
    @Test
    fun eachAddStartsFromTheCurrentDefaultFolder() {
        val torrent = torrentFile(folder("album", 3000))
        var activity = open(torrent)
        until { activity.shows(downloads.path) }
        started.removeAt(0).pause().stop().destroy()
        val other = File(downloads, "other").apply { mkdirs() }
        setDownloadDirectory(other.path)
        activity = open(torrent)
        until { activity.shows(other.path) }
        assertEquals(other.path, probe.savePath)
    }

    /** A magnet link's add screen counts down while the metadata is awaited, and gives up after 120 s. */
    @Test
    fun magnetCountdownClosesTheAddScreenWhenNoMetadataComes() {
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=lost")))
        until { activity.screen() is AddTorrentFragment }
        until { activity.findViewById<TextView>(R.id.text_view_timer)!!.text.toString().toIntOrNull() in 100..119 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        until { activity.screen() is MainFragment }
        assertEquals("Torrent not found", ShadowToast.getTextOfLatestToast())
    }

    // ---- test data ----

    private val cleanup = mutableListOf<() -> Unit>()

    private fun folder(name: String, vararg sizes: Int): File {
        val dir = File(temp.newFolder(), name).apply { mkdirs() }
        sizes.forEachIndexed { i, size -> File(dir, "${'a' + i}.bin").writeBytes(Random.nextBytes(size)) }
        return dir
    }

    /** A .torrent of data, built as the app builds one. */
    private fun torrentFile(data: File, trackerUrl: String? = null): File {
        val entry = TorrentBuilder().path(data).pieceSize(16 * 1024).apply { trackerUrl?.let { addTracker(it) } }.generate().entry()
        return File(temp.newFolder(), data.name + ".torrent").apply { writeBytes(entry.bencode()) }
    }

    @After
    fun tearDown() {
        started.forEach { it.pause().stop().destroy() }
        cleanup.reversed().forEach { runCatching(it) }
        org.koin.core.context.stopKoin()
        Schedulers.shutdown()
        Schedulers.start()
    }
}
