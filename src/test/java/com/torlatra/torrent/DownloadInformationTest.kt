/*
 * Drives the download information screen in Robolectric the way a user reaches it. Each test
 * builds real files and a .torrent with TorrentBuilder, adds it through the Koin-provided
 * TorrentManager, taps its row in the main list, then acts on the header, the four tabs or the
 * toolbar menu. Checks read what the screen shows through texts(), and what the jlibtorrent engine
 * holds through handle(), which reaches TorrentManager's session by reflection. The engine works
 * on its own threads, so until() polls while advancing the main looper. Started activities and the
 * cleanup actions handed to TestTracker and seeder are kept so tearDown can undo them.
 */
package com.torlatra.torrent

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.frostwire.jlibtorrent.Priority
import com.frostwire.jlibtorrent.SessionManager
import com.frostwire.jlibtorrent.TorrentBuilder
import com.frostwire.jlibtorrent.TorrentFlags
import com.frostwire.jlibtorrent.TorrentHandle
import com.frostwire.jlibtorrent.TorrentInfo
import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.format.ByteSize
import com.torlatra.torrent.main.MainFragment
import com.torlatra.torrent.prefs.getPreferences
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import com.torlatra.torrent.presentation.ui.screen.downloadinformation.DownloadInformationFragment
import com.torlatra.torrent.presentation.ui.screen.downloadinformation.PiecesSurfaceView
import com.torlatra.torrent.presentation.ui.screen.opensinglefile.OpenSingleFileActivity
import com.torlatra.torrent.session.BaseTorrentSession
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.random.Random

/**
 * The download information screen's jobs, reached as the user reaches it: tapping a torrent in the
 * main list. Torrents go in through TorrentManager; peers are a jlibtorrent session on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1000dp-normal") // a phone screen tall enough to show every file row
class DownloadInformationTest {
    /**
     * Every file and folder a test makes lives under this rule's folder, which JUnit deletes after
     * each test.
     */
    @get:Rule
    val temp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller start() creates is kept here so tearDown can pause, stop and destroy it;
     * until() also uses the last one to report what was on screen when it timed out.
     */
    private val started = mutableListOf<ActivityController<out Activity>>()
    /**
     * Undo actions passed to TestTracker and seeder; tearDown runs them newest first and ignores
     * any that throw.
     */
    private val cleanup = mutableListOf<() -> Unit>()
    /**
     * Looked up in the global Koin context on each use rather than kept in a field, since tearDown
     * stops Koin after every test.
     */
    private val manager get() = GlobalContext.get().get<TorrentManager>()

    @Before
    fun setUp() {
        // On Wi-Fi and charging, so the default rules do not pause downloads.
        onWifiAndCharged()
        // Set before any activity starts, so the launch in start() already sees it accepted.
        isPrivacyPolicyAccepted = true
    }

    /**
     * Launches the manifest's launcher activity and records its controller. It then runs one
     * second of main-looper time so the first fragment is attached before the test looks up views.
     */
    private fun start(): AppCompatActivity {
        val controller = launch()
        started += controller
        idle()
        return controller.get() as AppCompatActivity
    }

    /**
     * Advances the main looper's clock by millis, running every posted or delayed task due within
     * that span.
     */
    private fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls done for up to the given seconds of wall-clock time. Each round sleeps 20 ms so engine
     * threads can make progress, then advances the looper 50 ms so their results reach the views.
     * On timeout, check throws IllegalStateException carrying every visible text of the latest
     * activity's window.
     */
    private fun until(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: " + texts(started.last().get().window.decorView) }
            Thread.sleep(20)
            idle(50)
        }
    }

    /**
     * Null when the container holds no fragment; the tests use this to tell the main list from the
     * information screen.
     */
    private fun AppCompatActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** Makes files of these sizes (paths relative to a folder named name) and a .torrent of them. */
    private fun torrent(name: String, files: Map<String, Int>, tracker: String? = null): Pair<File, File> {
        // A fresh folder per call keeps two torrents with the same name apart; because the data
        // folder is named name, every path inside the torrent starts with "name/".
        val data = File(temp.newFolder(), name)
        // Creating parent folders first lets keys such as "sub/b.bin" make subfolders; contents
        // are random bytes of exactly the given size.
        files.forEach { (path, size) -> File(data, path).apply { parentFile!!.mkdirs() }.writeBytes(Random.nextBytes(size)) }
        // With 16 KiB pieces, files of 32768 and 16384 bytes make three pieces, two from the first
        // file and one from the second, which is what the header test expects.
        val builder = TorrentBuilder().path(data).pieceSize(16 * 1024).apply { tracker?.let { addTracker(it) } }
        // Returns the .torrent (in the rule's root) paired with the data folder; data.parentFile
        // then works as a save folder that already holds every file.
        return File(temp.root, "$name.torrent").apply { writeBytes(builder.generate().entry().bencode()) } to data
    }

    /** A copy of the data with only the given files, as a save folder for the app. */
    private fun partialCopy(data: File, vararg keep: String): File {
        // The copies go to dest/<data name>/<path>, the layout the engine expects under a save
        // folder; files left out are missing, so the torrent starts incomplete.
        val dest = temp.newFolder()
        keep.forEach { File(data, it).copyTo(File(dest, "${data.name}/$it")) }
        return dest
    }

    /** Starts the app, adds the torrent through TorrentManager and taps its row in the main list. */
    private fun openInformation(torrent: File, dest: File): AppCompatActivity {
        val activity = start()
        // Added only after the activity is up, so the main list is already observing when the
        // torrent appears.
        manager.createTorrents(dest.path, listOf(torrent.path))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Waits for exactly one row, which relies on no torrent from an earlier test still being
        // listed.
        until { list.childCount == 1 }
        list.getChildAt(0).performClick()
        until { activity.screen() is DownloadInformationFragment }
        // Gives the information screen a second to load its first data before the test reads it.
        idle()
        return activity
    }

    private fun AppCompatActivity.tab(position: Int): View {
        val pager = findViewById<ViewPager>(R.id.viewPager)!!
        // Switching without smooth scrolling lets a single idle() settle the page.
        pager.setCurrentItem(position, false)
        idle()
        return (pager.adapter as FragmentPagerAdapter).getItem(position).requireView()
    }

    /** The engine's handle of the torrent, as TorrentManager's session holds it. */
    private fun handle(torrent: File): TorrentHandle {
        // Reads the backing field of TorrentManager's lazy session property, then the session's
        // own lazy sessionHolder; calling value creates either one if it is not yet made.
        val session = TorrentManager::class.java.getDeclaredField("session\$delegate").apply { isAccessible = true }.get(manager) as Lazy<*>
        val engine = BaseTorrentSession::class.java.getDeclaredField("sessionHolder").apply { isAccessible = true }.get(session.value) as Lazy<*>
        return (engine.value as SessionManager).find(TorrentInfo(torrent).infoHash())
    }

    private fun menu(activity: AppCompatActivity, id: Int) {
        val menu = activity.findViewById<Toolbar>(R.id.toolbar)!!.menu
        // Taps only once the item is visible, as a user could.
        until { menu.findItem(id).isVisible }
        menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun pieceStates(activity: AppCompatActivity): List<Int> {
        val view = activity.findViewById<PiecesSurfaceView>(R.id.pieces_view)!!
        // Null before the view has received any pieces, which orEmpty turns into an empty list;
        // each element's state comes from its getState method, and the tests treat 0 as a piece
        // not yet had.
        val pieces = PiecesSurfaceView::class.java.getDeclaredField("pieces").apply { isAccessible = true }.get(view) as Array<*>?
        return pieces.orEmpty().map { it!!.javaClass.getMethod("getState").invoke(it) as Int }
    }

    @Test
    fun headerShowsNameProgressAndThePiecesTheEngineHas() {
        // Given cleanup so tearDown can stop it with the other loopback helpers.
        val tracker = TestTracker(cleanup)
        val (torrent, data) = torrent("album", mapOf("a.bin" to 32768, "b.bin" to 16384), tracker.url)
        val activity = openInformation(torrent, partialCopy(data, "a.bin"))
        val progress = activity.findViewById<ProgressBar>(R.id.downloadProgress)!!

        // a.bin's two pieces are there, b.bin's one is not.
        until { pieceStates(activity).map { it != 0 } == listOf(true, true, false) }
        assertEquals("album", activity.findViewById<TextView>(R.id.downloadName)!!.text)
        // Two of three equal pieces are present: 32768 of 49152 bytes, shown as 66 after the
        // fraction is truncated.
        assertEquals(66, progress.progress)
        // With no peer yet, the remaining time shows as the infinity sign.
        assertEquals("\u221e", activity.findViewById<TextView>(R.id.details_header_time)!!.text)

        // A seeder hands over the rest: the missing piece starts filling and the header completes.
        seeder(cleanup, TorrentInfo(torrent), data.parentFile!!)
        // More time than the default, since the seeder must be found through the tracker before
        // the last piece arrives.
        until(40) { progress.visibility == View.GONE }
        assertTrue(pieceStates(activity).all { it != 0 })
    }

    @Test
    fun detailsTabShowsTheTorrentAndSwitchesChangeTheEngine() {
        val (torrent, data) = torrent("album", mapOf("a.bin" to 32768, "b.bin" to 16384, "c.bin" to 16384))
        val dest = partialCopy(data, "a.bin")
        val activity = openInformation(torrent, dest)
        val details = activity.tab(0)
        val hash = TorrentInfo(torrent).infoHash().toHex()
        // Half of 65536 bytes is present, so 50% and 32.0 KB of 64.0 KB; the save path and the
        // info hash in hex are shown too.
        until { texts(details).containsAll(listOf("50%", "32.0 KB / 64.0 KB", "0/0", dest.path, hash)) }

        details.findViewById<View>(R.id.DETAILS_HASHCODE_COPY_BTN)!!.performClick()
        assertEquals(hash, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        details.findViewById<CheckBox>(R.id.DETAILS_SEQUENTIAL_CHECKBOX)!!.performClick()
        until { handle(torrent).status().flags().and_(TorrentFlags.SEQUENTIAL_DOWNLOAD).nonZero() }
        // Queued files: the first unfinished file goes first, the one after it next, the rest wait.
        details.findViewById<View>(R.id.DETAILS_QUEUE_FILES_CONTAINER)!!.performClick()
        // a.bin (index 0) is complete, so b.bin at index 1 is the first unfinished file and gets
        // the top priority.
        until { handle(torrent).filePriority(1) == Priority.SEVEN }
        assertEquals(Priority.NORMAL, handle(torrent).filePriority(2))
        // Queuing files leaves sequential download on, and both boxes show checked.
        assertTrue(details.findViewById<CheckBox>(R.id.DETAILS_SEQUENTIAL_CHECKBOX)!!.isChecked)
        assertTrue(details.findViewById<CheckBox>(R.id.DETAILS_QUEUE_FILES_CHECKBOX)!!.isChecked)
    }

    @Test
    fun filesTabSelectsOpensRechecksAndDeletesFiles() {
        val (torrent, data) = torrent("album", mapOf("a.txt" to 32768, "c.txt" to 16384, "sub/b.bin" to 16384))
        val dest = partialCopy(data, "a.txt", "c.txt")
        val activity = openInformation(torrent, dest)
        val files = activity.tab(1).findViewById<RecyclerView>(R.id.recycler_view)!!
        // The first visible row whose texts include title; first throws NoSuchElementException
        // when none does, so a row scrolled off or hidden fails the test.
        fun row(title: String) = (0 until files.childCount).map { files.getChildAt(it) }.first { title in texts(it) }
        // Paths in the torrent begin with "album/" because the data folder is named album.
        fun index(path: String) = TorrentInfo(torrent).files().let { fs -> (0 until fs.numFiles()).first { fs.filePath(it) == "album/$path" } }
        // Piece granularity counts only whole pieces; each of these files fills whole 16 KiB
        // pieces, so progress equals the file's size when it is complete.
        fun progress(path: String) = handle(torrent).fileProgress(TorrentHandle.FileProgressFlags.PIECE_GRANULARITY)[index(path)]
        // The idle lets the dialog appear before its positive button is tapped.
        fun confirm() = idle().also { (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick() }
        // Rows show a file's name and extension as separate texts; waiting until c.txt's progress
        // reaches its full 16384 bytes means the engine has finished checking the copied files.
        until { texts(files).containsAll(listOf("a", "txt", "c", "sub", "b")) && progress("c.txt") == 16384L }

        // Unselecting the folder skips its files in the engine; checking the file brings it back.
        row("sub").findViewById<CheckBox>(R.id.checkbox)!!.performClick()
        until { handle(torrent).filePriority(index("sub/b.bin")) == Priority.IGNORE }
        // The file row follows the folder's state only after the list refreshes.
        until { !row("b").findViewById<CheckBox>(R.id.checkbox)!!.isChecked }
        row("b").findViewById<CheckBox>(R.id.checkbox)!!.performClick()
        until { handle(torrent).filePriority(index("sub/b.bin")) == Priority.NORMAL }
        // Folders start open; tapping one closes it.
        row("sub").performClick()
        until { "b" !in texts(files) }

        // A completed file opens in another app.
        shadowOf(activity).clearNextStartedActivities()
        row("a").findViewById<View>(R.id.layout)!!.performClick()
        val view = shadowOf(activity).nextStartedActivity
        // The MIME type comes from the .txt extension, and the file is handed over as a content
        // URI rather than a file path.
        assertEquals(Intent.ACTION_VIEW to "text/plain", view.action to view.type)
        assertEquals("content", view.data!!.scheme)

        // A file gone from disk: tapping it offers a recheck, after which the engine wants it again.
        File(dest, "album/c.txt").delete()
        row("c").findViewById<View>(R.id.layout)!!.performClick()
        confirm()
        // After the recheck the engine finds none of c.txt's piece on disk.
        until { progress("c.txt") == 0L }

        // Swiping a file away deletes it, after asking, and the engine skips it.
        val swipe = (0 until files.itemDecorationCount).map { files.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The helper's callback is private, so it is read by reflection and onSwiped is called
        // directly instead of simulating a touch drag.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(swipe) as ItemTouchHelper.Callback
        callback.onSwiped(files.getChildViewHolder(row("a")), ItemTouchHelper.LEFT)
        confirm()
        until { !File(dest, "album/a.txt").exists() && handle(torrent).filePriority(index("a.txt")) == Priority.IGNORE }
        // Its checkbox offers to fetch it again.
        row("a").findViewById<CheckBox>(R.id.checkbox)!!.performClick()
        confirm()
        // Refetching sets the priority back to NORMAL while the file is still absent, so its
        // progress stays 0.
        until { handle(torrent).filePriority(index("a.txt")) == Priority.NORMAL && progress("a.txt") == 0L }
    }

    @Test
    fun peersTabListsThePeersTheEngineReports() {
        val tracker = TestTracker(cleanup)
        // 200000 bytes at the 20000 bytes per second upload limit below take about ten seconds,
        // keeping the seeder connected long enough to be listed with a speed.
        val (torrent, data) = torrent("album", mapOf("a.bin" to 200_000), tracker.url)
        // An empty save folder, so the torrent has nothing and must download everything.
        val activity = openInformation(torrent, temp.newFolder())
        val peers = activity.tab(2)
        // Before any peer connects the list is empty and its empty indicator is shown.
        until { peers.findViewById<View>(R.id.list_empty_indicator)!!.visibility == View.VISIBLE }

        seeder(cleanup, TorrentInfo(torrent), data.parentFile!!, uploadLimit = 20_000)
        until(40) { texts(peers.findViewById(R.id.peer_list)!!).any { it.startsWith("127.0.0.1:") } }
        assertEquals(View.GONE, peers.findViewById<View>(R.id.list_empty_indicator)!!.visibility)
        // The client its peer id names, and the speed measured on its connection.
        val row = peers.findViewById<View>(R.id.peer_list)!!
        until { row.findViewById<TextView>(R.id.clientType)!!.text == "Bt 1.10" && row.findViewById<TextView>(R.id.speedDown)!!.text != ByteSize.of(0, 3).format() + "/s" }
    }

    @Test
    fun trackersTabListsTrackersAndAddsOne() {
        val (torrent, data) = torrent("album", mapOf("a.bin" to 16384), "http://127.0.0.1:1/announce")
        // The data's parent folder already holds the file, so the torrent is complete from the
        // start.
        val activity = openInformation(torrent, data.parentFile!!)
        val trackers = activity.tab(3)
        // The torrent's own tracker is listed with zero peers and seeds.
        until { texts(trackers).containsAll(listOf("http://127.0.0.1:1/announce", "Peers: 0", "Seeds: 0")) }

        fun add(url: String) {
            trackers.findViewById<View>(R.id.add_tracker_button)!!.performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            dialog.customView!!.findViewById<EditText>(R.id.inputField)!!.setText(url)
            dialog.getActionButton(DialogAction.POSITIVE).performClick()
            idle()
        }
        // An empty URL goes first; the final assertion shows that the engine still has only the
        // two real trackers afterwards.
        add("")
        add("http://127.0.0.1:2/announce")
        until { "http://127.0.0.1:2/announce" in texts(trackers) }
        // The engine keeps the original tracker first and the added one after it.
        assertEquals(listOf("http://127.0.0.1:1/announce", "http://127.0.0.1:2/announce"), handle(torrent).trackers().map { it.url() })
    }

    @Test
    fun menuPausesResumesSelectsAllAndDeletes() {
        val (torrent, data) = torrent("album", mapOf("a.bin" to 16384, "b.bin" to 16384))
        val dest = partialCopy(data, "a.bin", "b.bin")
        val activity = openInformation(torrent, dest)
        menu(activity, R.id.pause_item)
        until { handle(torrent).status().flags().and_(TorrentFlags.PAUSED).nonZero() }
        menu(activity, R.id.play_item)
        until { !handle(torrent).status().flags().and_(TorrentFlags.PAUSED).nonZero() }

        // On the files tab the menu unselects all files, then selects them all again.
        activity.tab(1)
        menu(activity, R.id.deselect_all_item)
        until { handle(torrent).filePriority(0) == Priority.IGNORE && handle(torrent).filePriority(1) == Priority.IGNORE }
        // After all files are unselected the menu offers select-all in their place.
        until { activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.select_all_item).isVisible }
        menu(activity, R.id.select_all_item)
        until { handle(torrent).filePriority(0) == Priority.NORMAL && handle(torrent).filePriority(1) == Priority.NORMAL }

        menu(activity, R.id.delete_item)
        // Confirming with the dialog's default choice deletes the files along with the torrent, as
        // the following waits show.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { activity.screen() is MainFragment }
        // Both the file on disk and the manager's torrent list are checked, since removal finishes
        // after the screen has gone back to the main list.
        until { !File(dest, "album/a.bin").exists() && manager.observeTorrents().value!!.isEmpty() }
    }

    @Test
    fun deleteWithoutFilesKeepsThemAndTheChoiceBecomesTheDefault() {
        val (torrent, data) = torrent("album", mapOf("a.bin" to 16384))
        val activity = openInformation(torrent, data.parentFile!!)
        menu(activity, R.id.delete_item)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Tapping the dialog's first list item changes the choice, so this delete keeps the files.
        dialog.listView.performItemClick(dialog.listView.getChildAt(0), 0, 0)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { activity.screen() is MainFragment && manager.observeTorrents().value!!.isEmpty() }
        assertTrue(File(data, "a.bin").exists())
        // getBoolean falls back to true, so the assertion passes only when false was actually
        // stored.
        assertFalse(getPreferences().getBoolean("is_delete_default", true))
    }

    @Test
    fun openSingleFileHandsTheFileToAViewerOrOffersTheStore() {
        // An upper-case extension: the opened intent still carries audio/flac.
        val file = File(temp.newFolder(), "Song.FLAC").apply { writeBytes(ByteArray(10)) }
        val intent = OpenSingleFileActivity.createIntent(app, file.path)
        val opener = Robolectric.buildActivity(OpenSingleFileActivity::class.java, intent).setup()
        val view = shadowOf(opener.get()).nextStartedActivity
        assertEquals(Triple(Intent.ACTION_VIEW, "audio/flac", "content"), Triple(view.action, view.type, view.data!!.scheme))
        assertTrue(opener.get().isFinishing)

        // No app takes the file: a dialog offers to look for one in the store.
        shadowOf(app).checkActivities(true)
        val stuck = Robolectric.buildActivity(OpenSingleFileActivity::class.java, intent).setup()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(app.getString(R.string.can_not_open_file_of_this_type), dialog.contentView!!.text.toString())
        // Declining the store offer finishes the activity.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick()
        assertTrue(stuck.get().isFinishing)
    }

    @After
    fun tearDown() {
        // Activities are shut down first; runCatching keeps one failing teardown from skipping the
        // rest.
        started.forEach { runCatching { it.pause().stop().destroy() } }
        cleanup.reversed().forEach { runCatching(it) }
        // Stopping Koin lets the next test's application start it again.
        org.koin.core.context.stopKoin()
        // Restarting RxJava's schedulers drops threads and queued work from this test.
        Schedulers.shutdown()
        Schedulers.start()
    }
}
