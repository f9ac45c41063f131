/*
 * Robolectric tests that drive the torrent service, its notifications, the manifest's broadcast
 * receivers and the pause rules by sending the intents and broadcasts Android would send. Each
 * test starts the service or an activity through helpers that queue teardown actions in cleanup.
 * It then adds torrents built from random files in a temporary folder through the add-screen
 * interactor, and polls until the observed torrent list or the notification manager shows the
 * expected state. The shown list is filled only by the subscription that startService opens, so
 * awaitTorrent needs startService first. Teardown runs the cleanups in reverse order, then calls
 * stopEngine, stops Koin and restarts the RxJava schedulers so the next test begins fresh.
 */
package com.torlatra.torrent

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.frostwire.jlibtorrent.TorrentBuilder
import com.frostwire.jlibtorrent.TorrentInfo
import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.addtorrent.main.AddTorrentMainInteractor
import com.torlatra.torrent.data.torrent.status.ScheduleStatusManager
import com.torlatra.torrent.download.control.TorrentActionsController
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.downloadlist.TorrentListContract
import com.torlatra.torrent.main.MainFragment
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.prefs.ScheduleSettings
import com.torlatra.torrent.prefs.autorun
import com.torlatra.torrent.prefs.download_complete_notification
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import com.torlatra.torrent.prefs.maxDownloads
import com.torlatra.torrent.prefs.shutdownWhenCompleted
import com.torlatra.torrent.presentation.option.speed.DownloadSettings
import com.torlatra.torrent.presentation.service.TorrentService
import com.torlatra.torrent.presentation.ui.screen.opensinglefile.OpenSingleFileActivity
import com.torlatra.torrent.receiver.ShutdownReceiver
import com.torlatra.torrent.usecase.info.TorrentDetailsState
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
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.time.Duration
import kotlin.random.Random

/**
 * The background issue's jobs: the service and its notifications, the receivers the manifest
 * names, and the pause rules, started as Android starts them (broadcasts, the service intent).
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    /**
     * Holds every data folder, destination and .torrent file; JUnit deletes it after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * A getter, so each access reads the application of the running test instead of one captured
     * earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read on each access because tearDown stops Koin and the next test gets a new container.
     */
    private val koin get() = GlobalContext.get()
    /**
     * Teardown actions queued by start, startService and observeList; run in reverse, so the list
     * subscription is disposed before its service is destroyed.
     */
    private val cleanup = mutableListOf<() -> Unit>()
    /**
     * Latest list from observeTorrents; it stays empty until observeList subscribes, and await
     * prints it in its timeout message.
     */
    private var shown: List<DownloadInfo> = emptyList()

    /**
     * Wi-Fi connected and a full, plugged-in battery, so no pause rule holds at the start; the
     * tests that flip them rely on this baseline.
     */
    @Before
    fun setUp() {
        wifi(true)
        battery(100, plugged = true)
    }

    @After
    fun tearDown() {
        // runCatching keeps one throwing cleanup, such as destroying a service the test already
        // destroyed, from skipping the rest.
        cleanup.reversed().forEach { runCatching(it) }
        stopEngine()
        stopKoin()
        // Restarting the schedulers drops threads and queued work left by this test.
        Schedulers.shutdown(); Schedulers.start()
    }

    @Test
    fun serviceRunsInTheForegroundWithANotificationThatFollowsTheState() {
        val service = startService()
        // The foreground notification uses id 78428, the same id awaitNotification polls below.
        assertEquals(78428, shadowOf(service.get()).lastForegroundNotificationId)
        assertEquals("ATORRENT_NOTIFICATIONS_CHANNEL", shadowOf(service.get()).lastForegroundNotification.channelId)
        awaitNotification("idle") { it.text == "No active downloads" }

        val tracker = TestTracker(cleanup)
        val data = folder("album", 300_000, 200_000)
        val torrent = torrentFile(data, tracker.url)
        // The data totals 300,000 + 200,000 bytes, and the seeder shares it from the folder's
        // parent, where the torrent's root folder album sits.
        seeder(cleanup, TorrentInfo(torrent), data.parentFile!!, uploadLimit = 40_000)
        add(torrent.path, tmp.newFolder("dest"))
        // Matches a text such as "42% (…) - album"; the check also wants the arrow in the title
        // and a progress bar, meaning a progress max above zero.
        val downloading = Regex("\\d+% \\(.*\\) - album")
        awaitNotification("downloading") { it.title.contains("↓") && downloading.matches(it.text) && it.progress }

        val actions = koin.get<TorrentActionsController>()
        // Pausing everything and resuming before the schedule step keeps the user pause from
        // masking the scheduler's text.
        actions.pauseTorrents().blockingAwait()
        awaitNotification("paused by the user") { it.text == "Downloads paused" }
        actions.resumeTorrents().blockingAwait()

        // The scheduler screen saves an empty window and has the engine reload it.
        ScheduleSettings.setStartHour(0); ScheduleSettings.setEndHour(0); ScheduleSettings.setScheduleEnabled(true)
        // Start and end hour both 0 give the empty window; onLoad makes the engine read the saved
        // settings again.
        manager().onLoad()
        awaitNotification("paused by the schedule") { it.text == "Downloads paused by the scheduler" }
        assertTrue(notifications().getNotification(78429) != null) // and the scheduler's own
        ScheduleSettings.setScheduleEnabled(false)
        manager().onLoad()
        // Polled rather than asserted because the notification is removed after the reload, not
        // during the call.
        await({ "scheduler notification gone" }) { notifications().getNotification(78429) == null }

        // Wi-Fi only is the default, so a mobile network pauses the torrent; single() also asserts
        // that exactly one torrent is listed.
        wifi(false)
        awaitNotification("paused by a condition") { it.text == "Downloads are on hold" }
        assertEquals(TorrentStatus.PAUSED, shown.single().status)
        wifi(true)
        awaitNotification("downloading again") { downloading.matches(it.text) }

        // Destroyed, the service leaves none of its pause rules' receivers registered.
        service.destroy()
        // No registered receiver may still listen for power-connected or the schedule's start
        // action.
        assertTrue(shadowOf(app).registeredReceivers.none { listOf(Intent.ACTION_POWER_CONNECTED, ScheduleStatusManager.startAction).any(it.intentFilter::hasAction) })
    }

    @Test
    fun finishedDownloadPostsTheCompletionNotificationThatOpensTheFileOrTheApp() {
        startService()
        val dest = tmp.newFolder("dest")
        // The data sits in dest under the torrent's name, so the engine's check finds every piece
        // and finishes without peers or a tracker.
        val single = folder("single", 20_000, parent = dest) // data already there: the check completes it
        add(torrentFile(single).path, dest)
        // completion waits for a notification whose id is the torrent hash as an Int.
        val one = completion(awaitTorrent("single") { it.status.isFinished })
        assertEquals("Download complete", one.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("single", one.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Tapping it opens the one file in another app, through OpenSingleFileActivity.
        val tap = shadowOf(one.contentIntent).savedIntent
        assertEquals(OpenSingleFileActivity::class.java.name, tap.component!!.className)
        Robolectric.buildActivity(OpenSingleFileActivity::class.java, tap).create()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // a.bin is the name folder gives the first file ('a' + 0).
        assertTrue(view.data.toString().endsWith("single/a.bin"))

        // A download of several files opens the app (its main screen), naming the destination folder.
        add(torrentFile(folder("several", 20_000, 20_000, parent = dest)).path, dest)
        val tapSeveral = shadowOf(completion(awaitTorrent("several") { it.status.isFinished }).contentIntent).savedIntent
        // For several files the tap intent carries the destination path under "existing_uri".
        assertEquals(dest.path, tapSeveral.getStringExtra("existing_uri"))
        // Set first, as the other tests that launch the app and expect its main screen do.
        isPrivacyPolicyAccepted = true
        val opened = start(tapSeveral) as AppCompatActivity
        assertTrue(opened.supportFragmentManager.findFragmentById(R.id.fragment_container) is MainFragment)

        // With the setting off, nothing is posted.
        download_complete_notification = false
        add(torrentFile(folder("quiet", 20_000, parent = dest)).path, dest)
        val quiet = awaitTorrent("quiet") { it.status.isFinished }
        // settle gives a posting the chance to happen before checking that none exists.
        settle()
        assertEquals(null, notifications().getNotification(quiet.torrentHash.toInt()))
    }

    @Test
    fun torrentWhoseDataIsThereCompletesWhileTheDownloadSlotsAreFull() {
        // One download slot, so the stalled torrent below fills it.
        maxDownloads = 1
        startService()
        val dest = tmp.newFolder("dest")
        val stalled = folder("stalled", 20_000, 20_000, parent = dest)
        // b.bin is deleted after the torrent is built, so the torrent lists both files but only
        // a.bin exists; with no tracker it stays downloading.
        add(torrentFile(stalled).also { File(stalled, "b.bin").delete() }.path, dest) // half there, no peers
        awaitTorrent("stalled") { it.status == TorrentStatus.DOWNLOADING }

        // This one's data is complete, so it must finish although the only slot is taken, and the
        // stalled torrent keeps its status.
        add(torrentFile(folder("there", 20_000, parent = dest)).path, dest)
        completion(awaitTorrent("there") { it.status.isFinished })
        awaitTorrent("stalled") { it.status == TorrentStatus.DOWNLOADING }
    }

    @Test
    fun bootStartsTheServiceOnlyWithAutorunAndShutdownStopsIt() {
        // autorun is off by default, so the boot broadcast starts nothing.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        settle()
        assertEquals(null, shadowOf(app).nextStartedService)

        autorun = true
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        settle()
        assertEquals(TorrentService::class.java.name, shadowOf(app).nextStartedService?.component?.className)

        // Called directly; the test expects a stop request for TorrentService to be recorded.
        ShutdownReceiver().onReceive(app, Intent(Intent.ACTION_SHUTDOWN))
        assertEquals(TorrentService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    @Test
    fun pauseRulesPauseAndResumeDownloadsOnNetworkPowerAndBatteryBroadcasts() {
        startService()
        val dest = tmp.newFolder("dest")
        // Half there, no peers: they stay downloading. One add at a time, as the add screen does.
        val (running, kept) = listOf("running", "kept").map { name ->
            val data = folder(name, 20_000, 20_000, parent = dest)
            // b.bin is deleted after hashing, leaving each torrent half present.
            torrentFile(data).also { File(data, "b.bin").delete() }
        }
        add(running.path, dest)
        awaitTorrent("running") { it.status == TorrentStatus.DOWNLOADING }
        add(kept.path, dest)
        val keptId = awaitTorrent("kept") { it.status == TorrentStatus.DOWNLOADING }.torrentHash
        // Only kept is paused by hand; the final check shows the rules never resume it.
        koin.get<TorrentActionsController>().pauseTorrents(keptId).blockingAwait() // paused by the user
        awaitTorrent("kept") { it.status == TorrentStatus.PAUSED }

        // Wi-Fi only (the default): paused on a mobile network (where the setting turned off lets
        // it run), running again on Wi-Fi.
        val settings = koin.get<DownloadSettings>()
        wifi(false)
        awaitTorrent("running") { it.status == TorrentStatus.PAUSED }
        // Turning Wi-Fi only off lets the torrent run on the mobile network; turning it on again
        // pauses it.
        settings.setWifiOnly(false).blockingAwait()
        awaitTorrent("running") { it.status == TorrentStatus.DOWNLOADING }
        settings.setWifiOnly(true).blockingAwait()
        awaitTorrent("running") { it.status == TorrentStatus.PAUSED }
        wifi(true)
        awaitTorrent("running") { it.status == TorrentStatus.DOWNLOADING }

        // Power only: paused when the charger is pulled, running again when it is plugged in.
        settings.setPowerOnly(true).blockingAwait()
        // The sticky battery state is updated before the power broadcast, so anything reading it
        // on receipt sees the charger gone.
        battery(100, plugged = false)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        awaitTorrent("running") { it.status == TorrentStatus.PAUSED }
        battery(100, plugged = true)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        awaitTorrent("running") { it.status == TorrentStatus.DOWNLOADING }
        settings.setPowerOnly(false).blockingAwait()

        // The battery threshold (20%), read from the battery broadcast every 30 seconds.
        battery(10, plugged = true)
        // Level 10 out of scale 100 is 10%, below the 20% threshold; idleFor advances the main
        // looper clock 30 seconds so the periodic battery read runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        awaitTorrent("running") { it.status == TorrentStatus.PAUSED }
        battery(100, plugged = true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        awaitTorrent("running") { it.status == TorrentStatus.DOWNLOADING }

        // The download the user paused stayed paused through all of it.
        awaitTorrent("kept") { it.status == TorrentStatus.PAUSED }
    }

    @Test
    fun shutdownWhenCompleteStopsTheServiceAndEndsTheAppOnceAllIsDownloaded() {
        isPrivacyPolicyAccepted = true
        shutdownWhenCompleted = true
        startService()
        val dest = tmp.newFolder("dest")
        add(torrentFile(folder("done", 20_000, parent = dest)).path, dest)
        awaitTorrent("done") { it.status.isFinished }

        // Launching the app with all downloads finished should end the process, stop the service
        // and clear the setting.
        start()
        await({ "the app ends" }) { ShadowProcess.wasKilled(Process.myPid()) }
        assertEquals(TorrentService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertFalse(shutdownWhenCompleted)
    }

    @Test
    fun storageMountBroadcastsChangeTheStorageList() {
        isPrivacyPolicyAccepted = true
        // The storage list's item count is compared before and after the mount broadcasts.
        val list = start().findViewById<RecyclerView>(R.id.storageList)!!
        val before = list.adapter!!.itemCount
        val card = Uri.fromFile(tmp.newFolder("card"))

        // deliver, not sendBroadcast, because this intent carries a file: URI.
        deliver(Intent(Intent.ACTION_MEDIA_MOUNTED, card))
        await({ "mounted card listed" }) { list.adapter!!.itemCount == before + 1 }
        deliver(Intent(Intent.ACTION_MEDIA_UNMOUNTED, card))
        await({ "card gone" }) { list.adapter!!.itemCount == before }
    }

    // ---- helpers ----

    /** Starts the activity the manifest names for launch (the launcher one by default). */
    private fun start(intent: Intent? = null): Activity {
        // The controller's pause, stop and destroy are queued so the activity is torn down in
        // lifecycle order after the test.
        val controller = launch(intent)
        cleanup += { controller.pause().stop().destroy() }
        settle()
        return controller.get()
    }

    /**
     * Delivers intent to the receivers the manifest names for it, as Android does (Robolectric's
     * sendBroadcast matches manifest receivers by action only, so a broadcast with data such as a
     * volume's file: URI would reach none).
     */
    private fun deliver(intent: Intent) {
        // queryBroadcastReceivers matches both the action and the data against the manifest's
        // filters.
        val receivers = app.packageManager.queryBroadcastReceivers(intent, 0)
        assertTrue("a receiver for $intent", receivers.isNotEmpty())
        for (receiver in receivers)
            (Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent)
        settle()
    }

    /**
     * Ten rounds of a 20 ms sleep plus a main-looper idle, about 200 ms of real time, so work
     * posted from background threads reaches the main thread and runs.
     */
    private fun settle() = repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The completion notification posted for download (its id is the torrent's). */
    private fun completion(download: DownloadInfo): Notification {
        var posted: Notification? = null
        // The notification is captured inside the predicate because await returns nothing.
        await({ "completion of ${download.name}" }) { notifications().getNotification(download.torrentHash.toInt())?.also { posted = it } != null }
        return posted!!
    }

    private fun awaitTorrent(name: String, seconds: Int = 30, check: (DownloadInfo) -> Boolean): DownloadInfo {
        var found: DownloadInfo? = null
        // takeIf gives null unless the named torrent is listed and passes check; found keeps that
        // snapshot for the caller.
        await({ "$name as expected" }, seconds) { shown.firstOrNull { it.name == name }?.takeIf(check)?.also { found = it } != null }
        return found!!
    }


    private fun manager() = koin.get<TorrentManager>()

    /** Starts the service the manifest declares, with the intent the app sends (TorrentManager.start). */
    private fun startService(): ServiceController<out Service> {
        val intent = Intent(app, TorrentService::class.java)
        // Resolving through the package manager asserts the manifest declares the service and
        // takes the class from it.
        val info = app.packageManager.resolveService(intent, 0)!!.serviceInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Service>
        // startCommand with flags 0 and start id 1, as a first start request.
        val controller = Robolectric.buildService(type, intent).create().startCommand(0, 1)
        cleanup += { controller.destroy() }
        // Subscribed after the service is created; without this call shown stays empty.
        observeList()
        return controller
    }

    private fun observeList() {
        // shown is overwritten from whichever thread emits the list.
        val subscription = koin.get<TorrentListContract>().observeTorrents().subscribe { shown = it }
        cleanup += { subscription.dispose() }
    }

    private fun wifi(on: Boolean) {
        // Only the network type changes; the info is always connected and available, then the
        // connectivity broadcast announces it.
        val type = if (on) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun battery(level: Int, plugged: Boolean) {
        // Sticky, so a later read of the battery state gets this intent; with scale 100 the level
        // equals the percentage, and plugged is AC or 0.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, if (plugged) BatteryManager.BATTERY_PLUGGED_AC else 0))
    }

    /**
     * A notification snapshot; progress is true when a progress max above zero is set, and
     * toString feeds the timeout message.
     */
    private class Shown(val title: String, val text: String, val progress: Boolean) {
        override fun toString() = "$title / $text"
    }

    /** The ongoing notification as posted, once check holds. */
    private fun awaitNotification(what: String, seconds: Int = 30, check: (Shown) -> Boolean) {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        var last: Shown? = null
        await({ "$what: $last" }, seconds) {
            // Until the notification is posted, the predicate is false and polling goes on.
            val n = manager.getNotification(78428) ?: return@await false
            last = Shown(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0)
            check(last!!)
        }
    }

    private fun await(what: () -> String, seconds: Int = 30, condition: () -> Boolean) {
        // With the default 30 seconds, the loop runs about 150 times, since each pass takes at
        // least 200 ms.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            // On timeout the message names what was awaited and each listed torrent's name, status
            // and percent.
            assertFalse("timed out: ${what()} (${shown.map { "${it.name} ${it.status} ${it.percent}%" }})", System.currentTimeMillis() > end)
            // Each pass advances the looper 100 ms of virtual time and sleeps 100 ms of real time
            // for the engine's threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    /** What the add-torrent screen does: load the source, pick the folder, start. */
    private fun add(source: String, dest: File) {
        // The save path is set before the interactor is created, as the screen picks the folder
        // first.
        koin.get<TorrentDetailsState>().savePath = dest.path
        val interactor = koin.get<AddTorrentMainInteractor> { parametersOf(source) }
        // Both steps run on the io scheduler and block, so the torrent is added when add returns.
        interactor.saveTorrentUri().subscribeOn(Schedulers.io()).blockingAwait()
        interactor.startTorrent(true).subscribeOn(Schedulers.io()).blockingFirst()
    }

    private fun folder(name: String, vararg sizes: Int, parent: File = tmp.newFolder()): File {
        val dir = File(parent, name).apply { mkdirs() }
        // Files are named a.bin, b.bin and so on in order; sizes 20,000 and 20,000 give a.bin and
        // b.bin of random bytes.
        sizes.forEachIndexed { i, size -> File(dir, "${'a' + i}.bin").writeBytes(Random.nextBytes(size)) }
        return dir
    }

    private fun torrentFile(data: File, trackerUrl: String? = null): File {
        // 16 KiB pieces, so a 20,000-byte file spans two pieces; a tracker is added only when a
        // URL is given.
        val entry = TorrentBuilder().path(data).pieceSize(16 * 1024).apply { trackerUrl?.let { addTracker(it) } }.generate().entry()
        return File(tmp.newFolder(), data.name + ".torrent").apply { writeBytes(entry.bencode()) }
    }
}
