package com.torlatra.torrent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.add.TorrentManager
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.frostwire.jlibtorrent.TorrentBuilder
import com.torlatra.torrent.addtorrent.AddTorrentFragment
import com.torlatra.torrent.filemanager2.FileManagerFragment
import com.torlatra.torrent.main.MainFragment
import com.torlatra.torrent.prefs.getPreferences
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import com.torlatra.torrent.prefs.timeForRate
import com.torlatra.torrent.presentation.service.TorrentService
import com.torlatra.torrent.privacypolicy.PrivacyPolicyFragment
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.time.Duration

/** The start issue's jobs: App and the activity the manifest names, as Android starts them. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts the activity the manifest names for intent (the launcher one when intent is null). */
    private val started = mutableListOf<ActivityController<out Activity>>()

    private fun start(intent: Intent? = null): AppCompatActivity {
        val controller = launch(intent)
        started += controller
        idle()
        return controller.get() as AppCompatActivity
    }

    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The screens' work runs on io threads: idles the main looper until done holds (10 s at most). */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: " + texts(started.last().get().window.decorView) }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun settle() = repeat(10) { Thread.sleep(20); idle() }

    private fun AppCompatActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun firstStartAsksForConsent() {
        val activity = start()
        assertTrue(activity.screen() is PrivacyPolicyFragment)
        val accept = activity.findViewById<Button>(R.id.btnAcceptPrivacyPolicy)!!
        val policy = activity.findViewById<CheckBox>(R.id.privacy_policy_checkbox)!!
        val copyright = activity.findViewById<CheckBox>(R.id.privacy_policy_copyrightCheckbox)!!
        assertFalse(accept.isEnabled)
        copyright.performClick(); settle()
        assertFalse(accept.isEnabled)
        policy.performClick(); until { accept.isEnabled }
        policy.performClick(); until { !accept.isEnabled }

        // Close stops the service and ends the process.
        activity.findViewById<Button>(R.id.btnCloseApp)!!.performClick()
        until { ShadowProcess.wasKilled(Process.myPid()) }
        assertEquals(TorrentService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertFalse(isPrivacyPolicyAccepted)

        policy.performClick(); until { accept.isEnabled }
        accept.performClick(); until { activity.screen() is MainFragment }
        assertTrue(isPrivacyPolicyAccepted)

        // A later start opens the main screen directly.
        started.removeAt(0).pause().stop().destroy()
        assertTrue(start().screen() is MainFragment)
    }

    @get:Rule
    val temp = TemporaryFolder()

    /** A .torrent of a small folder the test makes, built as the app builds one. */
    private fun torrentFile(name: String): File {
        val folder = temp.newFolder(name)
        File(folder, "$name.txt").writeText("$name ".repeat(5000))
        return File(temp.root, "$name.torrent").apply {
            writeBytes(TorrentBuilder().path(folder).generate().entry().bencode())
        }
    }

    @Test
    fun openingATorrentFileOrMagnetLinkLeadsToAddTorrent() {
        isPrivacyPolicyAccepted = true
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.fromFile(torrentFile("opened"))))
        until { activity.screen() is AddTorrentFragment }

        // A link opened while the app runs comes to the running activity (paused around onNewIntent).
        val magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=linked"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(magnet))
        assertEquals(activity.componentName, intent.resolveActivity(app.packageManager))
        activity.onBackPressed()
        until { activity.screen() is MainFragment }
        started[0].pause().newIntent(intent).resume()
        until { activity.screen() is AddTorrentFragment }
    }

    /** The texts the screen (and its drawer) shows, one per view. */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    private fun AppCompatActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)!!

    @Test
    fun mainScreenListsAndFiltersTorrentsAndOpensTheAddScreens() {
        isPrivacyPolicyAccepted = true
        val activity = start()
        val screen = activity.window.decorView
        val manager = org.koin.core.context.GlobalContext.get().get<TorrentManager>()
        manager.createTorrents(temp.root.path, listOf(torrentFile("first").path))
        until { activity.list().adapter!!.itemCount == 1 }
        manager.createTorrents(temp.root.path, listOf(torrentFile("second").path))
        until { activity.list().adapter!!.itemCount == 2 }
        // Name, status, progress and the speeds; the device has no Wi-Fi, so the Wi-Fi rule holds
        // the torrents, which the banner says.
        until { texts(screen).containsAll(listOf("first", "second", "Paused", "0.00/29.2 KB", "Download 0 B/s", "Upload 0 B/s", "Waiting for Wi-Fi")) }

        val drawer = find(screen, DrawerLayout::class.java)!!
        val filters = find(drawer.getChildAt(1), RecyclerView::class.java)!!
        fun filter(label: String) = (0 until filters.childCount).map { filters.getChildAt(it) }.first { label in texts(it) }
        fun count(label: String) = texts(filter(label)).last()
        fun show(label: String, items: Int) {
            drawer.openDrawer(GravityCompat.START, false)
            filter(label).performClick()
            until { activity.list().adapter!!.itemCount == items }
        }
        until { count("Downloading") == "0" && count("Completed") == "0" && count("Paused") == "2" }
        show("Downloading", 0)
        show("Paused", 2)
        show("All", 2)

        // The add buttons: the system's file picker (Android 11 and later), the link dialog and
        // the file manager for a new torrent.
        activity.findViewById<View>(R.id.actionAddTorrent)!!.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "application/x-bittorrent", pick.action to pick.type)
        activity.findViewById<View>(R.id.actionAddUrl)!!.performClick(); idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        activity.findViewById<View>(R.id.actionCreateTorrent)!!.performClick()
        until { activity.screen() is FileManagerFragment }
    }

    @Test
    fun mainScreenStartsAndStopsTorrentsSelectsThemSearchesAndExits() {
        isPrivacyPolicyAccepted = true
        // On Wi-Fi and charged, so no rule holds the torrents.
        onWifiAndCharged()
        val activity = start()
        val screen = activity.window.decorView
        fun paused() = texts(activity.list()).count { it == "Paused" }
        org.koin.core.context.GlobalContext.get().get<TorrentManager>()
            .createTorrents(temp.newFolder("downloads").path, listOf(torrentFile("first").path, torrentFile("second").path))
        until { activity.list().childCount == 2 && paused() == 0 }

        shadowOf(activity).clickMenuItem(R.id.stop_all_item)
        until { paused() == 2 }
        shadowOf(activity).clickMenuItem(R.id.start_all_item)
        until { paused() == 0 }

        // A long press starts selection with that torrent; the action mode's buttons act on the selection.
        activity.list().getChildAt(0).performLongClick()
        until { "1 selected" in texts(screen) }
        screen.findViewById<View>(R.id.secect_all_item)!!.performClick()
        until { "2 selected" in texts(screen) }
        screen.findViewById<View>(R.id.start_stop_item)!!.performClick()
        until { paused() == 2 }
        // The torrents the user stopped stay stopped when a pause rule is checked again.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)); settle()
        assertEquals(2, paused())
        screen.findViewById<View>(R.id.delete_item)!!.performClick(); idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        until { activity.list().adapter!!.itemCount == 0 }

        // Search opens a web search for torrents of the query.
        val item = find(screen, androidx.appcompat.widget.Toolbar::class.java)!!.menu.findItem(R.id.search)
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item)
        (item.actionView as androidx.appcompat.widget.SearchView).setQuery("ubuntu", true); idle()
        val opened = mutableListOf<String?>()
        until { generateSequence { shadowOf(app).nextStartedActivity }.mapTo(opened) { it.dataString }
            "https://google.com/search?q=ubuntu.torrent" in opened }

        // Exit asks for a rating once it is due (a download completed, an earlier "not now" long
        // ago); "not now" puts the next ask off from now.
        getPreferences().edit().putBoolean("isDownloadComplete", true).commit()
        timeForRate = 1L
        shadowOf(activity).clickMenuItem(R.id.exit_item)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog)
            .getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE).performClick()
        until { timeForRate > 1L }
    }

    @After
    fun tearDown() {
        started.forEach { it.pause().stop().destroy() }
        org.koin.core.context.stopKoin()
        // A magnet's metadata fetch ignores interrupts and holds its io worker for minutes, and
        // RxJava hands a disposed worker out again: fresh pools keep it from stalling the next test.
        Schedulers.shutdown()
        Schedulers.start()
    }
}
