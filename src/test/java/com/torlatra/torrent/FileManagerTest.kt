package com.torlatra.torrent

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.frostwire.jlibtorrent.TorrentInfo
import com.torlatra.torrent.createtorrent.CreateTorrentFragment
import com.torlatra.torrent.filemanager2.FileManagerFragment
import com.torlatra.torrent.main.MainFragment
import com.torlatra.torrent.prefs.getDownloadDirectory
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import kotlin.random.Random

/** The file manager's jobs, the default folder and destination, create torrent and the missing-folder dialog. */
@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val started = mutableListOf<ActivityController<out Activity>>()
    /** The app's default download folder (its own Download folder on external storage), where the file manager opens. */
    private val downloads get() = File(getDownloadDirectory()).apply { mkdirs() }

    @Before
    fun setUp() {
        // On Wi-Fi and charging, so torrents run (the default setting downloads on Wi-Fi only).
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        isPrivacyPolicyAccepted = true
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

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun AppCompatActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)
    private fun <T : View> AppCompatActivity.view(id: Int): T = screen()!!.requireView().findViewById(id)!!

    /** The file manager's rows, each by its first text. */
    private fun AppCompatActivity.rows(): Map<String, View> {
        val list = view<RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { texts(it).firstOrNull().orEmpty() }
    }

    private fun AppCompatActivity.open(name: String) {
        until { name in rows() }
        rows().getValue(name).performClick()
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
        shadowOf(activity).clickMenuItem(R.id.create_torrent)
        until { activity.screen() is MainFragment }

        val torrent = File(downloads, "made.torrent")
        until(30) { torrent.length() > 0 && "Seeding" in texts(activity.window.decorView) }
        val meta = torrent.readBytes()
        assertEquals("made here", TorrentInfo(meta).comment())
        assertTrue(String(meta.after("8:announce")).startsWith("27:http://127.0.0.1:1/announce"))
        // Real SHA-1 piece hashes of the files' bytes, end to end.
        val pieceLength = String(meta.after("12:piece lengthi")).substringBefore('e').toInt()
        val hashes = meta.after("6:pieces").let { it.copyOfRange(it.indexOf(':'.code.toByte()) + 1, it.size) }
        val bytes = File(data, "a.bin").readBytes() + File(data, "b.bin").readBytes()
        (0 until (bytes.size + pieceLength - 1) / pieceLength).forEach {
            val piece = bytes.copyOfRange(it * pieceLength, minOf(bytes.size, (it + 1) * pieceLength))
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(piece), hashes.copyOfRange(it * 20, it * 20 + 20))
        }
    }

    private fun ByteArray.after(key: String): ByteArray =
        copyOfRange(String(this, Charsets.ISO_8859_1).indexOf(key).also { check(it >= 0) { key } } + key.length, size)

    @After
    fun tearDown() {
        started.forEach { it.pause().stop().destroy() }
        org.koin.core.context.stopKoin()
        Schedulers.shutdown()
        Schedulers.start()
    }
}
