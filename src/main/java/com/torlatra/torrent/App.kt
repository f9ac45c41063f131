/*
 * Application entry point. onCreate stores the instance for static access, creates the
 * notification channel, caches the analytics tracker and starts Koin with the dependency modules.
 * The companion exposes the stored context and tracker to code that has no Context of its own.
 * They are usable only after onCreate has run, because reading appContext or defTracker earlier
 * throws for an uninitialized lateinit. On every configuration change the locale is reapplied from
 * the language preference.
 */
package com.torlatra.torrent

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.torlatra.core.common.extension.isAtLeastOreo
import com.torlatra.core.common.util.updateLocale
import com.torlatra.torrent.prefs.language
import com.torlatra.torrent.common.add.AddModule
import com.torlatra.torrent.di.koinModule
import com.torlatra.torrent.common.engine.EngineModule
import com.torlatra.torrent.common.files.FilesModule
import com.torlatra.torrent.download.sessionModule
import com.torlatra.torrent.lifecycle.storageModule
import com.torlatra.torrent.data.room.databaseModule
import com.torlatra.torrent.di2.dataModule
import com.torlatra.torrent.di.addtorrent.AddTorrentModule
import com.torlatra.torrent.main.module as appModule
import com.torlatra.torrent.feature.main.screen.download.DownloadModule
import com.torlatra.torrent.filemanager2.fileManagerModule
import com.torlatra.torrent.gallery.di.galleryModule
import com.torlatra.torrent.di.poll.PollBaseModule
import com.torlatra.torrent.di.poll.PollModule
import com.torlatra.torrent.feature.main.screen.portrange.PortRangeModule
import com.torlatra.torrent.privacypolicy.privacyModule
import com.torlatra.torrent.files.torrentModule
import com.torlatra.torrent.feature.main.screen.torrent.peers.PeersModule
import com.torlatra.torrent.feature.main.screen.torrent.tabs.TabsModule
import com.torlatra.torrent.presentation.ui.navigation.module as navigationModule
import com.torlatra.torrent.presentation.ui.screen.downloadinformation.downloadInformationModule
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.detailModule
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.trackersModule
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.missingDirectoryModule
import com.torlatra.torrent.presentation.ui.screen.scheduler.schedulerModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        // This must come before the tracker is read below, because tracker's initializer goes
        // through App.context, which reads appContext.
        appContext = this

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        createNotificationChannel2()

        // The first access to tracker runs its lazy initializer here. defTracker keeps the result
        // so that defaultTracker works without the App instance.
        defTracker = tracker

        // Koin can be started only once per process, and onCreate runs once for the Application.
        startKoin {
            androidContext(this@App)
            // All modules are registered in one list. Koin resolves definitions when they are
            // requested, so a module can depend on a definition from any other module in the list.
            modules(listOf(navigationModule,
                databaseModule,
                appModule,
                PollBaseModule,
                downloadInformationModule,
                TabsModule.module,
                detailModule,
                torrentModule,
                PeersModule.peersModule,
                trackersModule,
                schedulerModule,
                PortRangeModule.module,
                AddTorrentModule,
                DownloadModule.module,
                fileManagerModule,
                galleryModule,
                missingDirectoryModule,
                dataModule,
                AddModule.module,
                sessionModule,
                EngineModule.module,
                storageModule,
                FilesModule.module,
                koinModule,
                privacyModule,
                PollModule))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // updateLocale is called again here because a system configuration change can replace the
        // locale.
        updateLocale(language)
    }

    private fun createNotificationChannel2() {
        // Notification channels exist only from API 26, so on older versions nothing is created.
        if (!isAtLeastOreo()) return

        val name = getString(R.string.app_name)
        // Notifications posted on API 26 and above must use this same id. Creating the channel
        // again on each start leaves an existing channel's user settings in place.
        val channel = NotificationChannel("ATORRENT_NOTIFICATIONS_CHANNEL", name, NotificationManager.IMPORTANCE_DEFAULT)
        channel.setShowBadge(false)
        // Public visibility shows the full notification content on the lock screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        val notificationMgr =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationMgr.createNotificationChannel(channel)
    }

    /**
     * Built on first access from the companion's stored context rather than from this instance.
     */
    val tracker: Tracker by lazy {
        GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X")
    }

    companion object {
        lateinit var appContext: Context
        /**
         * lazy caches the first value it reads, so assigning appContext again later does not
         * change context.
         */
        private val contextProvider = lazy { appContext }

        lateinit var defTracker: Tracker

        val context: Context by contextProvider

        /**
         * The getter reads defTracker on each call and throws until onCreate has set it.
         */
        val defaultTracker: Tracker get() =  defTracker

        /**
         * The pro purchase state: BillingManager sets it once the purchase is confirmed.
         */
        var analyticsEnabled = false

        /**
         * isAnalyticsOn only reads and writes analyticsEnabled, and isPro returns the same flag,
         * so setting either property changes what isPro reports.
         */
        var isAnalyticsOn: Boolean
            get() = analyticsEnabled
            set(value) {
                analyticsEnabled = value
            }

        fun isPro(): Boolean = isAnalyticsOn
    }
}
