/*
 * Drives the app's launcher activity under Robolectric with the privacy policy accepted, and waits
 * for the main screen before each test. The tests check three things: an unpaid user sees the ad
 * view and gets a dialog once a tenth torrent is added; Buy pro starts the billing proxy activity,
 * and only a reported billing change hides the ads and the menu item; the VPN menu item opens a
 * page in a web view. A polling helper advances the main looper until a condition holds. Teardown
 * destroys the activity, stops Koin and restarts the RxJava schedulers, so each test starts from a
 * new graph.
 */
package com.torlatra.torrent

import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.ProxyBillingActivity
import com.frostwire.jlibtorrent.TorrentBuilder
import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.di.poll.VpnPollFragment
import com.torlatra.torrent.main.MainFragment
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The pro purchase, the ads of an unpaid user and the VPN poll, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class ProTest {
    @get:Rule
    val temp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<AppActivity>
    private val activity: AppCompatActivity get() = controller.get()
    private val adView get() = activity.findViewById<View>(R.id.ad_view)!!

    @Before
    fun setUp() {
        isPrivacyPolicyAccepted = true
        // Called before the activity is built, because setup() already creates and resumes it.
        registerStore()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(AppActivity::class.java, launch).setup()
        until { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is MainFragment }
    }

    /**
     * Each pass sleeps 20 ms of real time and then runs 50 ms of the paused main looper, so
     * background work and the main-thread callbacks it posts both progress. It throws once 20
     * seconds of wall time pass.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Returns null when the toolbar menu no longer holds the item, which the purchase test asserts
     * after paying.
     */
    private fun menuItem(id: Int) = find(activity.window.decorView, Toolbar::class.java)!!.menu.findItem(id)

    /**
     * Depth-first search that includes view itself and returns the first match of type, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /**
     * Each name gets its own temp folder holding one text file. A .torrent built from that folder
     * is written to the temp root, and the .torrent paths are returned.
     */
    private fun torrentFiles(vararg names: String) = names.map { name ->
        val folder = temp.newFolder(name)
        File(folder, "$name.txt").writeText(name)
        File(temp.root, "$name.torrent").apply { writeBytes(TorrentBuilder().path(folder).generate().entry().bencode()) }.path
    }

    @Test
    fun unpaidUserSeesAdsAndAnInterstitialAfterTheTenthAddedTorrent() {
        until { adView.visibility == View.VISIBLE }
        val manager = GlobalContext.get().get<TorrentManager>()
        val dest = temp.newFolder("downloads").path
        manager.createTorrents(dest, torrentFiles(*Array(9) { "t$it" }))
        until { activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount == 9 }
        // With nine torrents added no dialog exists yet, so the one awaited below comes only from
        // the tenth.
        assertNull(ShadowDialog.getLatestDialog())
        manager.createTorrents(dest, torrentFiles("t9"))
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun buyingProLaunchesTheStoresFlowAndOnlyAPurchaseRemovesAdsAndTheMenuItem() {
        until { adView.visibility == View.VISIBLE }
        // Once the store has given the product's details, Buy pro launches its purchase flow.
        var flow: android.content.Intent? = null
        // Retries the menu action, because Buy pro starts nothing until the store has given the
        // product's details. The generateSequence drains every started activity until null,
        // looking for the billing proxy.
        until {
            activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menuItem(R.id.menu_buy_pro))
            flow = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == ProxyBillingActivity::class.java.name }
            flow != null
        }
        assertNotNull(flow!!.getParcelableExtra<android.app.PendingIntent>("BUY_INTENT"))
        // The store answers unpaid: nothing unlocks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(App.isPro())
        assertEquals(View.VISIBLE, adView.visibility)
        assertNotNull(menuItem(R.id.menu_buy_pro))

        // Paid, as the billing service reports a purchase.
        App.analyticsEnabled = true
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as MainFragment).onBillingStateChanged()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, adView.visibility)
        assertNull(menuItem(R.id.menu_buy_pro))
    }

    @Test
    fun vpnPollOpensItsFormPage() {
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menuItem(R.id.menu_vpn))
        until { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is VpnPollFragment }
        val web = find(activity.window.decorView, WebView::class.java)!!
        // The shadow WebView records the URL handed to it without loading anything.
        assertEquals("https://docs.google.com/forms/d/e/FORM_ID/viewform", shadowOf(web).lastLoadedUrl)
    }

    @After
    fun tearDown() {
        // The flag is static and is set by the purchase test, so it is reset here to keep it from
        // reaching other tests.
        App.analyticsEnabled = false
        controller.pause().stop().destroy()
        org.koin.core.context.stopKoin()
        // Restarting the schedulers drops threads left from this test before the next one starts.
        Schedulers.shutdown()
        Schedulers.start()
    }
}
