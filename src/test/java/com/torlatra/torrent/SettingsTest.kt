package com.torlatra.torrent

import android.app.Activity
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Intent
import android.os.BatteryManager
import android.os.LocaleList
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.frostwire.jlibtorrent.SessionManager
import com.frostwire.jlibtorrent.SettingsPack
import com.frostwire.jlibtorrent.TorrentBuilder
import com.frostwire.jlibtorrent.swig.settings_pack
import com.torlatra.core.common.util.DayPeriodChecker
import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.bandwidth.settings.presenter.BandwidthSettingsFragment
import com.torlatra.torrent.c.f.state.PauseReason
import com.torlatra.torrent.data.torrent.status.ScheduleStatusManager
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.limits.presentation.AdvancedSettingsFragment
import com.torlatra.torrent.main.MainFragment
import com.torlatra.torrent.prefs.ScheduleSettings
import com.torlatra.torrent.prefs.allowedEncLevel
import com.torlatra.torrent.prefs.autorun
import com.torlatra.torrent.prefs.batteryLevel
import com.torlatra.torrent.prefs.connectionsLimit
import com.torlatra.torrent.prefs.dht_port
import com.torlatra.torrent.prefs.download
import com.torlatra.torrent.prefs.download_complete_notification
import com.torlatra.torrent.prefs.download_complete_sound
import com.torlatra.torrent.prefs.inEncPolicy
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import com.torlatra.torrent.prefs.language
import com.torlatra.torrent.prefs.lsd
import com.torlatra.torrent.prefs.maxDownloads
import com.torlatra.torrent.prefs.natpmp
import com.torlatra.torrent.prefs.outEncPolicy
import com.torlatra.torrent.prefs.p2p_port
import com.torlatra.torrent.prefs.pauseDownloaded
import com.torlatra.torrent.prefs.powerOnly
import com.torlatra.torrent.prefs.preferRc4
import com.torlatra.torrent.prefs.proxy_host
import com.torlatra.torrent.prefs.proxy_pass
import com.torlatra.torrent.prefs.proxy_port
import com.torlatra.torrent.prefs.proxy_types
import com.torlatra.torrent.prefs.proxy_user
import com.torlatra.torrent.prefs.udp_tracker_port
import com.torlatra.torrent.prefs.upload
import com.torlatra.torrent.prefs.upnp
import com.torlatra.torrent.prefs.wifiOnly
import com.torlatra.torrent.presentation.service.TorrentService
import com.torlatra.torrent.presentation.ui.screen.scheduler.SchedulerContentFragment
import com.torlatra.torrent.presentation.ui.screen.scheduler.SchedulerFragment
import com.torlatra.torrent.protocolencryption.ProtocolSettingsFragment
import com.torlatra.torrent.proxy.isValidHost
import com.torlatra.torrent.session.BaseTorrentSession
import com.torlatra.torrent.settings.main.SettingsMainFragment
import com.torlatra.torrent.settings.ports.advanced.PortsAdvancedFragment
import com.torlatra.torrent.settings.proxy.ProxySettingsFragment
import com.torlatra.torrent.ui.settings.ports.PortsSettingsFragment
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The settings screens and the scheduler, reached from the main screen's menu as a user does:
 * each setting is stored, read back after the screen is recreated, and where the program applies
 * it, seen in the engine (its session settings or the pause reason it publishes).
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<out Activity>
    private val activity get() = controller.get() as AppCompatActivity
    private val manager get() = GlobalContext.get().get<TorrentManager>()
    private var reason: PauseReason? = null

    /** The device runs on battery at the given level; then the app starts on its main screen. */
    private fun start(batteryLevel: Int = 40) {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0))
        isPrivacyPolicyAccepted = true
        controller = launch()
        manager.observeState().subscribe { reason = it }
        until { screen() is MainFragment }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The screens' work runs on io threads: idles the main looper until done holds (10 s at most). */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $reason " + texts(activity.window.decorView) }
            Thread.sleep(20)
            idle()
        }
        idle() // a change's state, posted before its value is stored, is rendered before the next tap
    }

    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick(); idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()
    private fun checked(id: Int) = activity.findViewById<CompoundButton>(id)!!.isChecked

    /** Opens the screen of type by its row and waits until it shows its stored values (shown's text). */
    private fun <T : Fragment> open(type: Class<T>, rowId: Int, shown: Int) = open(type, rowId) { text(shown).isNotEmpty() }

    private fun <T : Fragment> open(type: Class<T>, rowId: Int, loaded: () -> Boolean) {
        click(rowId)
        until { type.isInstance(screen()) && activity.findViewById<View>(R.id.toolbar) != null && loaded() }
        settle()
    }

    /**
     * Showing the loaded values sets the checkboxes, whose listeners store the same values again
     * on io threads: these writes end before the test changes anything.
     */
    private fun settle() = repeat(10) { Thread.sleep(20); idle() }

    /** Main screen menu -> Settings -> Advanced. */
    private fun openAdvanced() {
        openSettings()
        open(AdvancedSettingsFragment::class.java, R.id.advanced_layout, R.id.max_downloads_description)
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Main screen menu -> Settings. */
    private fun openSettings() {
        shadowOf(activity).clickMenuItem(R.id.settings_item)
        until { screen() is SettingsMainFragment && activity.findViewById<TextView>(R.id.min_battery_description)?.text?.isNotEmpty() == true }
        settle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Picks the entry shown as label in the list dialog that is open. */
    private fun pick(label: String) {
        val list = dialog().listView
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
        list.performItemClick(list.getChildAt(index), index, index.toLong()); idle()
    }

    /** Types value into the edit dialog that is open and confirms it. */
    private fun type(value: String) {
        val dialog = dialog()
        fun edit(view: View): EditText? = if (view is EditText) view else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText(value)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
    }

    /**
     * Recreates the activity (as on rotation) and waits for the screen of type. The last tap's state
     * is rendered first: a new view shown an older state would tick its box back and store that.
     */
    private fun recreate(type: Class<out Fragment>) {
        settle()
        controller.recreate()
        until { type.isInstance(screen()) && activity.findViewById<View>(R.id.toolbar) != null }
        settle()
    }

    /** The engine's session (the one TorrentManager holds). */
    private fun engine(): SessionManager {
        val lazy = TorrentManager::class.java.getDeclaredField("session\$delegate").apply { isAccessible = true }.get(manager) as Lazy<*>
        val holder = BaseTorrentSession::class.java.getDeclaredField("sessionHolder").apply { isAccessible = true }.get(lazy.value) as Lazy<*>
        return holder.value as SessionManager
    }

    private fun engineSettings(): SettingsPack = engine().settings()

    private fun SettingsPack.read(name: String): Int =
        SettingsPack::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(this) as Int

    /** The engine's value of a libtorrent setting (its settings_pack number). */
    private fun engineSetting(name: Int): Any? =
        (SettingsPack::class.java.getDeclaredField("values").apply { isAccessible = true }.get(engineSettings()) as Map<*, *>)[name]

    /** The app starts anew and a torrent is added, which starts the engine's session. */
    private fun restartWithATorrent() {
        stopEngine()
        org.koin.core.context.stopKoin()
        (app as App).onCreate()
        manager.createTorrents(temp.newFolder().path, listOf(torrentFile("restarted").path))
    }

    @Test
    fun mainSettingsAreStoredAndPauseDownloadsAsSet() {
        start(batteryLevel = 40)
        openSettings()
        // The device has no Wi-Fi: downloads wait for it while Wi-Fi only is on (the default).
        assertTrue(checked(R.id.wifi_only))
        until { reason == PauseReason.NO_WIFI_CONNECTION }
        click(R.id.wifi_only_layout)
        until { !wifiOnly && reason == PauseReason.NO_NOTIFICATION }

        // Power only pauses on battery, and the minimum battery level cannot be set meanwhile.
        click(R.id.power_only_layout)
        until { powerOnly && reason == PauseReason.NO_EXTERNAL_POWER }
        click(R.id.min_battery_layout)
        assertNull(ShadowDialog.getLatestDialog())
        click(R.id.power_only_layout)
        until { !powerOnly && reason == PauseReason.NO_NOTIFICATION }
        click(R.id.min_battery_layout)
        pick("50%")
        until { batteryLevel == 50 && reason == PauseReason.PAUSED_BY_BATTERY }

        // Each tap once the screen has settled (a render of an earlier state re-ticks a box).
        settle()
        click(R.id.stop_downloaded_layout)
        until { pauseDownloaded }
        settle()
        click(R.id.autorun_layout)
        until { pauseDownloaded && autorun }
        settle()
        // With autorun the engine's service starts when the device has booted.
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)); idle()
        assertEquals(TorrentService::class.java.name, shadowOf(app).nextStartedService?.component?.className)

        recreate(SettingsMainFragment::class.java)
        assertEquals("50%", text(R.id.min_battery_description))
        assertEquals(listOf(false, false, true, true), listOf(R.id.wifi_only, R.id.power_only, R.id.stop_downloaded, R.id.autorun).map(::checked))
    }

    @Test
    fun advancedSettingsAreStoredAndMaxDownloadsReachesTheEngine() {
        start()
        openAdvanced()
        click(R.id.max_downloads_layout)
        pick("5")
        until { maxDownloads == 5 && engineSettings().read("activeDownloads") == 5 }

        // Sound and vibration (on, as the notification, by default) follow the completion notification.
        click(R.id.download_complete_sound_layout)
        until { !download_complete_sound }
        // A render of the state from before a change ticks the box back (and stores it again), so a
        // user's next tap comes once the screen has settled.
        settle()
        click(R.id.download_complete_notification_layout)
        until { !download_complete_notification && !activity.findViewById<View>(R.id.download_complete_vibration)!!.isEnabled }
        click(R.id.download_complete_vibration_layout)
        assertTrue(checked(R.id.download_complete_vibration))

        assertEquals(BuildConfig.VERSION_NAME, text(R.id.version_info_description))
        click(R.id.libtorrent_license_layout)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // A language recreates the activity in it.
        click(R.id.language_layout)
        pick("Deutsch")
        until { language == "de" && activity.resources.configuration.locales[0].language == "de" }
        until { screen() is AdvancedSettingsFragment && activity.findViewById<View>(R.id.toolbar) != null }

        recreate(AdvancedSettingsFragment::class.java)
        assertEquals(listOf("5", "Deutsch"), listOf(text(R.id.max_downloads_description), text(R.id.language_description)))
        assertEquals(listOf(false, false, true), listOf(R.id.download_complete_notification, R.id.download_complete_sound, R.id.download_complete_vibration).map(::checked))

        // The system default is the first of the user's languages.
        val systemLocales = LocaleList.getDefault()
        try {
            LocaleList.setDefault(LocaleList(Locale.FRENCH, Locale.GERMAN))
            click(R.id.language_layout)
            pick("System default")
            until { language == "default" && activity.resources.configuration.locales[0].language == "fr" }
        } finally {
            LocaleList.setDefault(systemLocales)
        }
    }

    @Test
    fun bandwidthLimitsReachTheEngine() {
        start()
        openAdvanced()
        open(BandwidthSettingsFragment::class.java, R.id.bandwidth_layout, R.id.global_max_download_description)
        click(R.id.global_max_download_layout)
        pick("250 KB/s")
        click(R.id.global_max_upload_layout)
        pick("Custom…")
        type("1234")
        click(R.id.connection_limit_layout)
        pick("256")
        until { download == 250 && upload == 1234 && connectionsLimit == 256 && engineSettings().let {
            it.read("downloadRateLimit") == 250 * 1024 && it.read("uploadRateLimit") == 1234 * 1024 && it.read("connectionsLimit") == 256 } }

        recreate(BandwidthSettingsFragment::class.java)
        assertEquals(listOf("250 KB/s", "1234", "256"),
            listOf(R.id.global_max_download_description, R.id.global_max_upload_description, R.id.connection_limit_description).map(::text))
    }

    @Test
    fun portsAreEditedWithin1024To65535() {
        start()
        openAdvanced()
        open(PortsSettingsFragment::class.java, R.id.ports_layout, R.id.p2p_port_description)
        click(R.id.p2p_port_layout)
        type("51413")
        click(R.id.dht_port_layout)
        type("50000")
        click(R.id.udp_port_layout)
        type("50001")
        until { Triple(p2p_port, dht_port, udp_tracker_port) == Triple(51413, 50000, 50001) }
        until { engineSetting(settings_pack.string_types.listen_interfaces.swigValue()) == "0.0.0.0:51413,[::]:51413" }

        // Outside the range: a toast names the limit and the port falls back to its default.
        click(R.id.p2p_port_layout)
        type("80")
        until { p2p_port == 6881 }
        assertEquals("${app.getString(R.string.min_limited)} 1024", toast())
        click(R.id.dht_port_layout)
        type("70000")
        until { dht_port == 43133 }
        assertEquals("${app.getString(R.string.max_limited)} 65535", toast())

        recreate(PortsSettingsFragment::class.java)
        assertEquals(listOf("6881", "43133", "50001"),
            listOf(R.id.p2p_port_description, R.id.dht_port_description, R.id.udp_port_description).map(::text))
    }

    @Test
    fun portDiscoverySwitchesAreStored() {
        start()
        openAdvanced()
        open(PortsAdvancedFragment::class.java, R.id.ports_advanced_layout) { checked(R.id.upnp) && checked(R.id.natpmp) && checked(R.id.lsd) }
        click(R.id.upnp_layout)
        until { !upnp && natpmp && lsd && engineSetting(settings_pack.bool_types.enable_upnp.swigValue()) == false }
        settle()
        click(R.id.lsd_layout)
        until { !upnp && natpmp && !lsd }

        recreate(PortsAdvancedFragment::class.java)
        assertEquals(listOf(false, true, false) to listOf(false, true, false), listOf(upnp, natpmp, lsd) to listOf(R.id.upnp, R.id.natpmp, R.id.lsd).map(::checked))
    }

    @Test
    fun proxySettingsAreStoredAndTheHostIsChecked() {
        start()
        openAdvanced()
        open(ProxySettingsFragment::class.java, R.id.proxy_layout, R.id.proxy_port_description)
        click(R.id.proxy_type_layout)
        pick("SOCKS5 with password")
        click(R.id.proxy_host_layout)
        type("proxy.example.org")
        click(R.id.proxy_port_layout)
        type("1080")
        click(R.id.proxy_user_layout)
        type("user")
        click(R.id.proxy_pass_layout)
        type("secret")
        until { proxy_types == 3 && proxy_host == "proxy.example.org" && proxy_port == 1080 && proxy_user == "user" && proxy_pass == "secret" }

        // A host that is no host name or address is refused with a toast.
        click(R.id.proxy_host_layout)
        type("not a host")
        until { toast() == app.getString(R.string.not_correct_hostname) }
        assertEquals("proxy.example.org", proxy_host)

        recreate(ProxySettingsFragment::class.java)
        assertEquals(listOf("SOCKS5 with password", "proxy.example.org", "1080", "user", "secret"),
            listOf(R.id.proxy_type_description, R.id.proxy_host_description, R.id.proxy_port_description,
                R.id.proxy_user_description, R.id.proxy_pass_description).map(::text))

        restartWithATorrent()
        until { engineSetting(settings_pack.string_types.proxy_hostname.swigValue()) == "proxy.example.org" }
    }

    @Test
    fun protocolEncryptionSettingsAreStored() {
        start()
        openAdvanced()
        open(ProtocolSettingsFragment::class.java, R.id.protocol_encription_layout, R.id.in_enc_policy_description)
        click(R.id.in_enc_policy_layout)
        pick("Disabled")
        click(R.id.out_enc_policy_layout)
        pick("Enabled")
        click(R.id.allowed_enc_level_layout)
        pick("Both")
        settle()
        click(R.id.prefer_rc4_layout)
        until { inEncPolicy == 2 && outEncPolicy == 1 && allowedEncLevel == 3 && !preferRc4 }

        recreate(ProtocolSettingsFragment::class.java)
        assertEquals(listOf("Disabled", "Enabled", "Both"),
            listOf(R.id.in_enc_policy_description, R.id.out_enc_policy_description, R.id.allowed_enc_level_description).map(::text))
        assertFalse(checked(R.id.prefer_rc4))

        restartWithATorrent()
        until { engineSetting(settings_pack.int_types.in_enc_policy.swigValue()) == 2 }
    }

    @get:Rule
    val temp = TemporaryFolder()
    private val zone = TimeZone.getDefault()

    /** A .torrent of a small folder the test makes, built as the app builds one. */
    private fun torrentFile(name: String): File {
        val folder = temp.newFolder(name)
        File(folder, "$name.txt").writeText("$name ".repeat(5000))
        return File(temp.root, "$name.torrent").apply { writeBytes(TorrentBuilder().path(folder).generate().entry().bencode()) }
    }

    /** Sets the device's clock (through its time zone) so that it reads hour:minute now. */
    private fun clockAt(hour: Int, minute: Int) {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val offset = Math.floorMod(hour * 60 + minute - utc[Calendar.HOUR_OF_DAY] * 60 - utc[Calendar.MINUTE] + 720, 1440) - 720
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", if (offset < 0) "-" else "+", Math.abs(offset) / 60, Math.abs(offset) % 60)))
    }

    /** The program sets its alarms through App.context, which keeps the first test's Application. */
    private val alarmManager get() = shadowOf(App.context.getSystemService(AlarmManager::class.java))
    private fun alarms() = alarmManager.scheduledAlarms
    private fun alarm(action: String) = alarms().single { shadowOf(it.operation).savedIntent.action == action }
    private fun Long.clock() = Calendar.getInstance().apply { timeInMillis = this@clock }.let { it[Calendar.HOUR_OF_DAY] to it[Calendar.MINUTE] }

    /** Clicks the row of the scheduler's preference titled title. */
    private fun clickPreference(title: String) {
        val list = activity.findViewById<RecyclerView>(androidx.preference.R.id.recycler_view)!!
        (0 until list.childCount).map { list.getChildAt(it) }.first { title in texts(it) }.performClick(); idle()
    }

    private fun setTime(title: String, hour: Int, minute: Int) {
        clickPreference(title)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick(); idle()
    }

    @Test
    fun schedulerAlarmsStartAndStopDownloadsAtTheSetTimes() {
        // Downloads run from 23:00 to 10:00 (the default times); at noon they wait.
        clockAt(12, 0)
        ScheduleSettings.setScheduleEnabled(true)
        wifiOnly = false
        start()
        var torrents = emptyList<DownloadInfo>()
        manager.observeTorrents().subscribe { torrents = it }
        manager.createTorrents(temp.newFolder("downloads").path, listOf(torrentFile("first").path))
        until { reason == PauseReason.STOPPED_BY_SCHEDULER && torrents.singleOrNull()?.isPaused == true }

        // The main screen says so; its banner leads to the scheduler.
        until { app.getString(R.string.notify_paused_title_schedule) in texts(activity.window.decorView) }
        click(R.id.notify_item)
        until { screen() is SchedulerFragment && "23:00" in texts(activity.window.decorView) }
        setTime(app.getString(R.string.schedule_time_start_title), 14, 0)
        setTime(app.getString(R.string.schedule_time_end_title), 16, 30)
        until { listOf(ScheduleSettings.getStartHour(), ScheduleSettings.getEndHour(), ScheduleSettings.getEndMin()) == listOf(14, 16, 30) && alarms().size == 2 }
        assertEquals(14 to 0, alarm(ScheduleStatusManager.startAction).triggerAtTime.clock())
        assertEquals(16 to 30, alarm(ScheduleStatusManager.stopAction).triggerAtTime.clock())
        assertTrue(torrents.single().isPaused)

        // At 14:00 the start alarm starts the download and is set again for the next day.
        clockAt(14, 0)
        val started = alarm(ScheduleStatusManager.startAction)
        alarmManager.fireAlarm(started)
        until { reason == PauseReason.NO_NOTIFICATION && torrents.single().isPaused == false }
        until { alarms().any { shadowOf(it.operation).savedIntent.action == ScheduleStatusManager.startAction && it.triggerAtTime > started.triggerAtTime } }
        val next = alarm(ScheduleStatusManager.startAction).triggerAtTime
        assertEquals(14 to 0, next.clock())
        assertTrue(next - Calendar.getInstance().timeInMillis in Duration.ofHours(23).toMillis()..Duration.ofDays(1).toMillis())

        // At 16:30 the stop alarm stops it.
        clockAt(16, 30)
        alarmManager.fireAlarm(alarm(ScheduleStatusManager.stopAction))
        until { reason == PauseReason.STOPPED_BY_SCHEDULER && torrents.single().isPaused }

        // Turning the schedule off lets it run at any time.
        clickPreference(app.getString(R.string.schedule_enable_title))
        until { !ScheduleSettings.isScheduleEnabled() && reason == PauseReason.NO_NOTIFICATION && !torrents.single().isPaused }

        recreate(SchedulerFragment::class.java)
        until { texts(activity.window.decorView).containsAll(listOf("14:00", "16:30")) }
        assertFalse(checked(androidx.preference.R.id.switchWidget))
    }

    @Test
    fun scheduleWindowRunsFromItsStartUpToItsEndAcrossMidnight() {
        fun at(hour: Int, minute: Int) = SchedulerContentFragment.createCalendar(hour, minute)
        fun open(hour: Int, minute: Int) = DayPeriodChecker.isInWindow(at(hour, minute), at(23, 0), at(10, 0))
        assertEquals(listOf(true, true, true, true, false, false, false),
            listOf(open(23, 0), open(23, 59), open(0, 0), open(9, 59), open(10, 0), open(12, 0), open(22, 59)))
        assertEquals(listOf(true, false), listOf(DayPeriodChecker.isInWindow(at(14, 0), at(14, 0), at(16, 30)),
            DayPeriodChecker.isInWindow(at(16, 30), at(14, 0), at(16, 30))))
    }

    @Test
    fun proxyHostIsANameOrAnAddress() {
        assertEquals(listOf(true, true, true, true, true),
            listOf("localhost", "proxy.example.org.", "10.0.0.255", "::1", "[2001:db8::8a2e:370:7334]").map(::isValidHost))
        assertEquals(listOf(false, false, false, false, false, false),
            listOf("", "256.1.1.1", "1.2.3", "-a.org", "a b", "1:2:3:4:5:6:7:8:9").map(::isValidHost))
    }

    @After
    fun tearDown() {
        runCatching { controller.pause().stop().destroy() }
        // The program never stops its engine; the end of the process would.
        runCatching { engine().stop() }
        TimeZone.setDefault(zone)
        org.koin.core.context.stopKoin()
        Schedulers.shutdown()
        Schedulers.start()
    }
}
