/*
 * Defines the closed set of Cicerone destinations the router can open, each mapping to one
 * fragment type that is fetched from Koin when getFragment is called. Screens with no arguments
 * are singleton objects that call get() with no parameters. Screens with arguments are classes
 * that keep them in private fields and hand them to Koin through parametersOf. Koin passes these
 * parameters by position, so each fragment's Koin definition must read them in the same order and
 * types.
 */
package com.torlatra.torrent.presentation.ui.navigation

import com.torlatra.torrent.addtorrent.AddTorrentFragment
import com.torlatra.torrent.createtorrent.CreateTorrentFragment
import com.torlatra.torrent.filemanager2.FileManagerFragment
import com.torlatra.torrent.filemanager2.FileManagerMode
import com.torlatra.torrent.main.MainFragment
import com.torlatra.torrent.privacypolicy.PrivacyPolicyFragment
import com.torlatra.torrent.bandwidth.settings.presenter.BandwidthSettingsFragment
import com.torlatra.torrent.limits.presentation.AdvancedSettingsFragment
import com.torlatra.torrent.settings.main.SettingsMainFragment
import com.torlatra.torrent.ui.settings.ports.PortsSettingsFragment
import com.torlatra.torrent.settings.ports.advanced.PortsAdvancedFragment
import com.torlatra.torrent.protocolencryption.ProtocolSettingsFragment
import com.torlatra.torrent.settings.proxy.ProxySettingsFragment
import com.torlatra.torrent.di.poll.VpnPollFragment
import com.torlatra.torrent.presentation.ui.screen.downloadinformation.DownloadInformationFragment
import com.torlatra.torrent.presentation.ui.screen.scheduler.SchedulerFragment
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

// Navigation screens; each one resolves its fragment from Koin.
sealed class Screen : SupportAppScreen(), KoinComponent {
    /**
     * Resolves the MainFragment binding with no parameters.
     */
    object MainScreen : Screen() {
        override fun getFragment(): MainFragment {
            return get()
        }
    }

    /**
     * The Koin definition for FileManagerFragment receives mode first and then the folder path
     * string, in that order.
     */
    class DestinationFolderScreen(private val mode: FileManagerMode, private val currentDestinationFolder: String) : Screen() {
        override fun getFragment(): FileManagerFragment {
            // The trailing lambda builds the parameter list at resolve time from the values stored
            // when the screen was created.
            return get {
                parametersOf(mode, currentDestinationFolder)
            }
        }
    }

    /**
     * The first parameter is a Long key and the second a String name, so swapping them would fail
     * Koin's type lookup in the fragment definition.
     */
    class DownloadInformationScreen(private val torrentKey: Long, private val torrentName: String) : Screen() {
        override fun getFragment(): DownloadInformationFragment {
            return get {
                parametersOf(torrentKey, torrentName)
            }
        }
    }

    /**
     * TorrentDetailsScreen opens AddTorrentFragment, passing the torrent path as its only
     * parameter.
     */
    class TorrentDetailsScreen(private val torrentPath: String) : Screen() {
        override fun getFragment(): AddTorrentFragment {
            return get {
                parametersOf(torrentPath)
            }
        }
    }

    /**
     * TorrentInfoScreen resolves CreateTorrentFragment with the same single-path parameter shape.
     */
    class TorrentInfoScreen(private val torrentPath: String) : Screen() {
        override fun getFragment(): CreateTorrentFragment {
            return get {
                parametersOf(torrentPath)
            }
        }
    }

    /**
     * The Boolean is passed unchanged as the only parameter of SettingsMainFragment.
     */
    class ToggleScreen(private val enabled: Boolean) : Screen() {
        override fun getFragment(): SettingsMainFragment {
            return get {
                parametersOf(enabled)
            }
        }
    }

    /**
     * Because this is an object, every navigation reuses the same screen instance, and each
     * getFragment call asks Koin for the PrivacyPolicyFragment binding again.
     */
    object HistoryScreen : Screen() {
        override fun getFragment(): PrivacyPolicyFragment {
            return get()
        }
    }

    object SchedulerScreen : Screen() {
        override fun getFragment(): SchedulerFragment {
            return get()
        }
    }

    /**
     * Resolves AdvancedSettingsFragment with no parameters.
     */
    object StatisticsScreen : Screen() {
        override fun getFragment(): AdvancedSettingsFragment {
            return get()
        }
    }

    object FilesScreen : Screen() {
        override fun getFragment(): BandwidthSettingsFragment {
            return get()
        }
    }

    /**
     * Resolves PortsSettingsFragment with no parameters.
     */
    object PeersScreen : Screen() {
        override fun getFragment(): PortsSettingsFragment {
            return get()
        }
    }
    
    object TrackersScreen : Screen() {
        override fun getFragment(): PortsAdvancedFragment {
            return get()
        }
    }
    
    /**
     * Resolves ProtocolSettingsFragment with no parameters.
     */
    object LogScreen : Screen() {
        override fun getFragment(): ProtocolSettingsFragment {
            return get()
        }
    }
    
    object SpeedScreen : Screen() {
        override fun getFragment(): ProxySettingsFragment {
            return get()
        }
    }
    
    /**
     * Resolves VpnPollFragment with no parameters.
     */
    object  AboutScreen : Screen() {
        override fun getFragment(): VpnPollFragment {
            return get()
        }
    }
}
