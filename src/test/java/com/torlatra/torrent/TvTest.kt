/*
 * Robolectric tests that open the TV interface as a launcher would, by resolving this app's
 * LEANBACK_LAUNCHER main intent, and then drive it with clicks. Screens fill in asynchronously, so
 * each step waits with until on row, a search of the view tree for a visible list row that shows a
 * text. One test gives a torrent to the engine's TorrentManager from Koin and checks its row's
 * icon, and the other walks the storage screens to a .torrent file. tearDown resets the activity,
 * Koin and RxJava's schedulers between tests.
 */
package com.torlatra.torrent

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.frostwire.jlibtorrent.TorrentBuilder
import com.torlatra.torrent.add.TorrentManager
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.io.File
import java.time.Duration

/** The TV interface, started from the manifest's LEANBACK_LAUNCHER entry. */
@RunWith(RobolectricTestRunner::class)
class TvTest {
    @get:Rule
    val temp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by launchTv; until's timeout message reads its screen, and tearDown ends it.
     */
    private var controller: ActivityController<out FragmentActivity>? = null

    /**
     * Polls done every 20 ms of real time and lets 50 ms of looper time pass between polls, so
     * posted and delayed UI work runs; after 20 s of wall-clock time, check throws
     * IllegalStateException with the screen's texts.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: " + texts(controller!!.get().window.decorView) }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** The first row of a visible list that shows text. */
    private fun row(view: View, text: String): View? = when {
        // A hidden view hides its whole subtree, so the search does not descend into it.
        view.visibility != View.VISIBLE -> null
        // Only a RecyclerView's attached children count as rows, so a row outside the layout is
        // not found, and a text outside any list never matches.
        view is RecyclerView -> (0 until view.childCount).map { view.getChildAt(it) }.firstOrNull { text in texts(it) }
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { row(view.getChildAt(it), text) }
        else -> null
    }

    /** Starts the activity that the manifest names for LEANBACK_LAUNCHER, as a TV launcher finds it. */
    private fun launchTv(): FragmentActivity {
        // setPackage limits the query to this app, so single() throws unless exactly one of its
        // activities declares the category.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val found = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(found.name) as Class<out FragmentActivity>
        // setClassName makes the same intent explicit for that activity, and setup() takes it
        // through create, start, resume and visible.
        controller = Robolectric.buildActivity(type, launch.setClassName(found.packageName, found.name)).setup()
        return controller!!.get()
    }

    @Test
    fun tvListsTheEnginesTorrents() {
        val activity = launchTv()
        val screen = activity.window.decorView

        // A torrent the engine holds before the list is opened (no Wi-Fi, so it stays paused).
        val data = temp.newFolder("series")
        File(data, "episode.txt").writeText("episode ".repeat(1000))
        val torrent = File(temp.root, "series.torrent").apply { writeBytes(TorrentBuilder().path(data).generate().entry().bencode()) }
        val manager = GlobalContext.get().get<TorrentManager>()
        manager.createTorrents(temp.newFolder("downloads").path, listOf(torrent.path))
        until { manager.observeTorrents().value?.isNotEmpty() == true }

        // The sidebar's TORRENTS item opens the list: the torrent's name, marked paused by its icon.
        activity.findViewById<ViewGroup>(R.id.itemsLayout)!!.getChildAt(0).performClick()
        until { row(screen, "series") != null }
        val icon = row(screen, "series")!!.findViewById<ImageView>(R.id.progressIcon)!!
        // Robolectric's shadow records the resource a drawable was created from, so the pause icon
        // is checked without comparing images.
        assertEquals(R.drawable.pause_gray, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun tvAddsTheTorrentFileChosenInAStorage() {
        val activity = launchTv()
        val screen = activity.window.decorView
        val data = temp.newFolder("feature")
        File(data, "feature.mkv").writeText("feature ".repeat(1000))
        val films = File(Environment.getExternalStorageDirectory(), "Films").apply { mkdirs() }
        File(films, "film.torrent").writeBytes(TorrentBuilder().path(data).generate().entry().bencode())
        // A file without the .torrent extension, whose absence from the listing is asserted below.
        File(films, "trailer.mkv").writeText("trailer")

        // The list's button leads to the ways of adding; the storage way browses a storage's
        // folders to its .torrent files, and the one chosen is added.
        val sidebarTorrents = activity.findViewById<ViewGroup>(R.id.itemsLayout)!!.getChildAt(0)
        sidebarTorrents.performClick()
        activity.findViewById<View>(R.id.leanback_master_fab)!!.performClick()
        until { row(screen, "Torrent file from storage") != null }
        row(screen, "Torrent file from storage")!!.performClick()
        until { row(screen, "Internal storage") != null }
        row(screen, "Internal storage")!!.performClick()
        until { row(screen, "Films") != null }
        row(screen, "Films")!!.performClick()
        until { row(screen, "film") != null }
        assertNull(row(screen, "trailer"))
        row(screen, "film")!!.performClick()

        // The TV's torrent list shows it.
        sidebarTorrents.performClick()
        until { row(screen, "feature") != null }
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        // Koin's global context outlives the test, and startKoin throws when one is already
        // started, so it is stopped before the next test's application starts.
        org.koin.core.context.stopKoin()
        // Stops RxJava's shared scheduler threads and starts new ones, so work queued by this test
        // cannot run in the next.
        Schedulers.shutdown()
        Schedulers.start()
    }
}
