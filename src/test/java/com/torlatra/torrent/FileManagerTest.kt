package com.torlatra.torrent

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.frostwire.jlibtorrent.TorrentBuilder
import com.frostwire.jlibtorrent.TorrentInfo
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.addtorrent.AddTorrentFragment
import com.torlatra.torrent.settings.main.SettingsMainFragment
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.torlatra.torrent.createtorrent.CreateTorrentFragment
import app.recycler.delegate.CompositeDelegateAdapter
import com.torlatra.torrent.filemanager.FileSystemItem
import com.torlatra.torrent.filemanager2.FileManagerFragment
import com.torlatra.torrent.main.MainFragment
import com.torlatra.torrent.prefs.getDownloadDirectory
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import com.torlatra.torrent.prefs.setDownloadDirectory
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import kotlin.random.Random

/** The file manager's jobs, the default folder and destination, create torrent and the missing-folder dialog. */
@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val started = mutableListOf<ActivityController<out Activity>>()
    private val cleanup = mutableListOf<() -> Unit>()
    @get:Rule
    val temp = TemporaryFolder()
    /** The default download folder, where the file manager opens. */
    private val downloads get() = File(getDownloadDirectory()).apply { mkdirs() }

    @Before
    fun setUp() {
        // On Wi-Fi and charging, so torrents run (the default setting downloads on Wi-Fi only).
        onWifiAndCharged()
        isPrivacyPolicyAccepted = true
        // The app works out its own Download folder once per process, and Robolectric gives each
        // test new external storage: a folder on this test's storage is stored as the default.
        setDownloadDirectory(File(Environment.getExternalStorageDirectory(), "Torrents").apply { mkdirs() }.path)
    }

    private fun start(): AppCompatActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(AppActivity::class.java, launch).setup()
        started += controller
        idle()
        return controller.get()
    }

    private fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun until(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: " + texts(started.last().get().window.decorView) }
            Thread.sleep(20)
            idle(50)
        }
    }

    private fun AppCompatActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)
    private fun <T : View> AppCompatActivity.view(id: Int): T = screen()!!.requireView().findViewById(id)!!

    /** The names the file manager lists ("" is the row that goes up). */
    private fun AppCompatActivity.names(): List<String> = (view<RecyclerView>(R.id.recycler_view).adapter as CompositeDelegateAdapter).items
        .map { if (it is FileSystemItem.Folder) it.name else (it as FileSystemItem.File).name }

    /** The row that shows name, scrolled into view. */
    private fun AppCompatActivity.row(name: String): View {
        val list = view<RecyclerView>(R.id.recycler_view)
        fun shown() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.title)!!.text == name }
        until { name in names() && list.scrollToPosition(names().indexOf(name)).let { shown() != null } }
        return shown()!!
    }

    private fun AppCompatActivity.open(name: String) = row(name).performClick()

    private fun AppCompatActivity.directory() = view<TextView>(R.id.current_directory).text.toString()

    /**
     * Delivers intent to the receiver the manifest names for it, as Android does (Robolectric's
     * own delivery leaves out the manifest's data scheme, so it would match none).
     */
    private fun broadcast(intent: Intent) {
        val receiver = app.packageManager.queryBroadcastReceivers(intent, 0).single().activityInfo.name
        (Class.forName(receiver).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent)
    }

    /** Opens the storage popup and reads its entries. */
    private fun AppCompatActivity.storages(): List<String> {
        view<View>(R.id.default_folder).performClick(); idle()
        val list = ReflectionHelpers.getField<ListPopupWindow>(screen(), "storagePopub").listView!!
        return (0 until list.childCount).map { texts(list.getChildAt(it)).first() }
    }

    private fun AppCompatActivity.pickStorage(index: Int) {
        val list = ReflectionHelpers.getField<ListPopupWindow>(screen(), "storagePopub").listView!!
        list.performItemClick(list.getChildAt(index), index, index.toLong())
    }

    /** Drags row to the start of its list, as a finger does. */
    private fun swipe(row: View) {
        val list = row.parent as RecyclerView
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, step: Int) =
            MotionEvent.obtain(time, time + step * 16L, action, x, y, 0).also { list.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, list.width - 1f, 0)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, list.width * (1 - it / 10f), it) }
        touch(MotionEvent.ACTION_UP, 0f, 11)
        idle()
    }

    /** A .torrent of a small file, built as the app builds one. */
    private fun torrentFile(parent: File, name: String) = File(parent, "$name.torrent").apply {
        val data = folder(temp.newFolder(), name, 1000)
        writeBytes(TorrentBuilder().path(data).generate().entry().bencode())
    }

    private fun folder(parent: File, name: String, vararg sizes: Int) = File(parent, name).apply {
        mkdirs()
        sizes.forEachIndexed { i, size -> File(this, "${'a' + i}.bin").writeBytes(Random.nextBytes(size)) }
    }

    @Test
    fun createTorrentFromAFolderWritesItAddsItAndSeeds() {
        val data = folder(downloads, "made", 40_000, 30_000)
        val activity = start()
        activity.findViewById<View>(R.id.actionCreateTorrent)!!.performClick()
        until { activity.screen() is FileManagerFragment }
        activity.open("made")
        until { activity.view<TextView>(R.id.current_directory).text == data.path }
        activity.view<View>(R.id.fab).performClick()
        until { activity.screen() is CreateTorrentFragment }

        activity.view<EditText>(R.id.edit_tracker_url).setText("http://127.0.0.1:1/announce")
        activity.view<EditText>(R.id.edit_web_seeds).setText("http://127.0.0.1:1/seed/")
        activity.view<EditText>(R.id.edit_comment).setText("made here")
        activity.view<Spinner>(R.id.spinner_pieces_size).setSelection(1) // 16 KB
        shadowOf(activity).clickMenuItem(R.id.create_torrent)
        until { activity.screen() is MainFragment }

        val torrent = File(downloads, "made.torrent")
        until(30) { torrent.length() > 0 && "Seeding" in texts(activity.window.decorView) }
        val meta = torrent.readBytes()
        assertEquals("made here", TorrentInfo(meta).comment())
        assertTrue(String(meta.after("8:announce")).startsWith("27:http://127.0.0.1:1/announce"))
        assertTrue(String(meta.after("9:httpseeds")).startsWith("l24:http://127.0.0.1:1/seed/"))
        // Real SHA-1 piece hashes of the files' bytes, end to end.
        val pieceLength = String(meta.after("12:piece lengthi")).substringBefore('e').toInt()
        assertEquals(16384, pieceLength)
        val hashes = meta.after("6:pieces").let { it.copyOfRange(it.indexOf(':'.code.toByte()) + 1, it.size) }
        val bytes = File(data, "a.bin").readBytes() + File(data, "b.bin").readBytes()
        (0 until (bytes.size + pieceLength - 1) / pieceLength).forEach {
            val piece = bytes.copyOfRange(it * pieceLength, minOf(bytes.size, (it + 1) * pieceLength))
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(piece), hashes.copyOfRange(it * 20, it * 20 + 20))
        }

        // A single file is picked with a tap.
        File(downloads, "solo.bin").writeBytes(Random.nextBytes(20_000))
        activity.findViewById<View>(R.id.actionCreateTorrent)!!.performClick()
        until { activity.screen() is FileManagerFragment }
        activity.open("solo")
        until { activity.screen() is CreateTorrentFragment }
        shadowOf(activity).clickMenuItem(R.id.create_torrent)
        until { activity.screen() is MainFragment }
        until(30) { File(downloads, "solo.bin.torrent").length() > 0 && texts(activity.window.decorView).count { it == "Seeding" } == 2 }
    }

    private fun ByteArray.after(key: String): ByteArray =
        copyOfRange(String(this, Charsets.ISO_8859_1).indexOf(key).also { check(it >= 0) { key } } + key.length, size)

    @Test
    fun fileManagerBrowsesSearchesListsStoragesAndAddsTheSelectedTorrents() {
        val sub = File(downloads, "sub").apply { mkdirs() }
        torrentFile(sub, "inner"); torrentFile(downloads, "one"); torrentFile(downloads, "two")
        val three = torrentFile(downloads, "three")
        File(downloads, "notes.txt").writeText("not a torrent")
        val card = temp.newFolder("card")
        broadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)))
        cleanup += { broadcast(Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card))) }
        val activity = start()
        // Up to Android 10 the add button opens the file manager (later ones the system's picker).
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try { activity.findViewById<View>(R.id.actionAddTorrent)!!.performClick() }
        finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        until { activity.screen() is FileManagerFragment }
        until { activity.names().toSet() == setOf("", "sub", "one", "three", "two") && !activity.view<View>(R.id.progress_bar).isShown }
        assertEquals(downloads.path, activity.directory())

        // Into a folder and up again (by the up row and by back).
        activity.open("sub")
        until { activity.directory() == sub.path && "inner" in activity.names() }
        activity.open("")
        until { activity.directory() == downloads.path }
        activity.open("sub")
        until { activity.directory() == sub.path }
        activity.onBackPressed()
        until { activity.directory() == downloads.path && "two" in activity.names() }

        // The search filters the listing by name.
        activity.view<View>(R.id.search_button).performClick()
        activity.view<EditText>(R.id.search_edit_text).setText("TW")
        until { activity.names().toSet() == setOf("", "two") }
        activity.view<View>(R.id.close_search).performClick()
        until { activity.names().toSet() == setOf("", "sub", "one", "three", "two") }

        // The storage popup: default folder, internal storage and the mounted card; internal storage opens.
        assertEquals(listOf("Default folder", "Internal memory", "SD card"), activity.storages())
        activity.pickStorage(1)
        until { activity.directory() == Environment.getExternalStorageDirectory().path }
        assertEquals("Internal storage", activity.view<TextView>(R.id.location_name).text.toString())
        activity.storages()
        activity.pickStorage(0)
        until { activity.directory() == downloads.path && "two" in activity.names() }

        // A .torrent file swiped to the start is deleted.
        swipe(activity.row("three"))
        until { "three" !in activity.names() }
        assertFalse(three.exists())

        // Several torrents are checked, then added together into the default folder.
        assertFalse(activity.view<View>(R.id.fab).isShown)
        activity.row("one").findViewById<View>(R.id.checkbox)!!.performClick()
        until { activity.view<View>(R.id.fab).isShown }
        activity.row("two").findViewById<View>(R.id.checkbox)!!.performClick()
        // The box ticks at once, but the file manager records the tick on a thread of its own
        // (the add button may overtake it): it lists the file as checked once it is recorded.
        until { (activity.view<RecyclerView>(R.id.recycler_view).adapter as CompositeDelegateAdapter).items.any { it is FileSystemItem.File && it.name == "two" && it.isChecked } }
        activity.view<View>(R.id.fab).performClick()
        until { activity.screen() is MainFragment }
        until(20) { texts(activity.window.decorView).containsAll(listOf("one", "two")) }
    }

    private val torrents get() = GlobalContext.get().get<TorrentManager>().observeTorrents().value.orEmpty()

    @Test
    fun defaultFolderFromSettingsAndDestinationFromTheAddScreenAreStoredAndUsed() {
        val dest = File(downloads, "dest").apply { mkdirs() }
        val keep = File(downloads, "keep.txt").apply { writeText("not a torrent") }
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.settings_item)
        until { activity.screen() is SettingsMainFragment }
        until { activity.view<TextView>(R.id.default_folder_description).text == downloads.path }
        activity.view<View>(R.id.default_folder_layout).performClick()
        until { activity.screen() is FileManagerFragment && activity.directory() == downloads.path }
        // Here the popup offers the default and the Download folder (the storage root is not chosen).
        assertEquals(listOf("Default folder", "Download folder"), activity.storages())
        activity.pickStorage(1)
        until { activity.directory() == Environment.getExternalStorageDirectory().path + "/Download" }
        activity.storages()
        activity.pickStorage(0)
        until { activity.directory() == downloads.path }

        // A new folder: an empty name is refused, a name makes and opens it.
        activity.view<View>(R.id.new_folder).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled)
        dialog.inputEditText!!.setText("chosen"); idle()
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        val chosen = File(downloads, "chosen")
        until { activity.directory() == chosen.path }
        assertTrue(chosen.isDirectory)

        // Its button makes the open folder the default, which settings show and new torrents get.
        activity.view<View>(R.id.fab).performClick()
        until { activity.screen() is SettingsMainFragment }
        until { activity.view<TextView>(R.id.default_folder_description).text == chosen.path }
        assertEquals(chosen.path, getDownloadDirectory())
        activity.onBackPressed()
        until { activity.screen() is MainFragment }
        val torrent = torrentFile(temp.root, "album")
        started[0].pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.fromFile(torrent))).resume()
        until { activity.screen() is AddTorrentFragment }
        until(20) { activity.findViewById<TextView>(R.id.destination_folder)?.text == chosen.path }

        // The add screen's folder row: another folder is chosen there and the torrent is saved in it.
        activity.findViewById<View>(R.id.select_folder_layout)!!.performClick()
        until { activity.screen() is FileManagerFragment && activity.directory() == chosen.path }
        activity.onBackPressed()
        until { activity.directory() == downloads.path }

        // Only .torrent files swipe away; a folder that cannot be made is reported.
        swipe(activity.row("keep"))
        assertTrue(keep.exists() && "keep" in activity.names())
        activity.view<View>(R.id.new_folder).performClick(); idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).run { inputEditText!!.setText("dest"); idle(); getActionButton(DialogAction.POSITIVE).performClick() }
        until { ShadowToast.getTextOfLatestToast() == "Could not create the folder" }

        activity.open("dest")
        until { activity.directory() == dest.path }
        activity.view<View>(R.id.fab).performClick()
        until { activity.screen() is AddTorrentFragment }
        until { activity.findViewById<TextView>(R.id.destination_folder)?.text == dest.path }
        activity.findViewById<View>(R.id.action_add_torrent)!!.performClick()
        until { activity.screen() is MainFragment }
        until { torrents.any { it.name == "album" && File(it.destinationFolder) == dest } }
    }

    @Test
    fun missingFolderDialogMovesTheTorrentThenTheOthersThatSharedItsFolder() {
        val gone = File(downloads, "gone").apply { mkdirs() }
        val moved = File(downloads, "moved").apply { mkdirs() }
        val activity = start()
        GlobalContext.get().get<TorrentManager>().createTorrents(gone.path, listOf("first", "second").map { torrentFile(temp.root, it).path })
        until { torrents.size == 2 }
        gone.deleteRecursively()

        // A tap on a torrent whose folder has gone shows the dialog; its change-path button opens the file manager.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        until { (0 until list.childCount).any { "first" in texts(list.getChildAt(it)) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { "first" in texts(it) }.findViewById<View>(R.id.layout)!!.performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The folder is shown with the app's own part shortened.
        val shown = gone.path.replace("Android/data/", "").replace(app.packageName, "...")
        assertTrue(texts(dialog.window!!.decorView).toString(), texts(dialog.window!!.decorView).any { it.removeSuffix("/") == shown })
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        until { activity.screen() is FileManagerFragment && activity.directory() == gone.path }
        // The gone folder itself cannot be chosen: the app says it cannot write there.
        activity.view<View>(R.id.fab).performClick()
        until { ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue("No permission to write to this folder" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()
        activity.onBackPressed()
        activity.open("moved")
        until { activity.directory() == moved.path }
        activity.view<View>(R.id.fab).performClick()
        until { activity.screen() is MainFragment }

        // The tapped torrent is moved; asked, the other one is moved too.
        until { torrents.count { File(it.destinationFolder) == moved } == 1 }
        until { ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { torrents.all { File(it.destinationFolder) == moved } }
    }

    @After
    fun tearDown() {
        cleanup.forEach { it() }
        started.forEach { it.pause().stop().destroy() }
        org.koin.core.context.stopKoin()
        Schedulers.shutdown()
        Schedulers.start()
    }
}
