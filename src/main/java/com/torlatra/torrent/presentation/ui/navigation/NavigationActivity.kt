/*
 * Base activity that turns callbacks from several screen listener interfaces into Cicerone
 * navigation commands on one fragment container. Each callback sends a command through the shared
 * AppRouter. The commands reach the SupportAppNavigator only while it is attached to the
 * NavigatorHolder, which happens in onResumeFragments and is undone in onPause. onCreate picks the
 * first root screen from the privacy-policy flag. Back presses and permission results go first to
 * the ToolbarFragment in the container.
 */
package com.torlatra.torrent.presentation.ui.navigation

import android.os.Bundle
import com.torlatra.core.common.extension.runIfNull
import com.torlatra.torrent.di.addtorrent.TorrentEventListener
import com.torlatra.torrent.filemanager2.FileManagerMode
import com.torlatra.torrent.filemanager2.PathListener
import com.torlatra.torrent.limits.DownloadControlCallbacks
import com.torlatra.torrent.main.FileManagerNavigator
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import com.torlatra.torrent.presentation.ui.base.BaseActivity
import com.torlatra.torrent.presentation.ui.base.ToolbarFragment
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.MissingDirectoryListener
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppNavigator

abstract class NavigationActivity(
    private val fragmentContainer: Int,
) : BaseActivity(),
    Navigator,
    FileManagerNavigator,
    PathListener,
    MissingDirectoryListener,
    TorrentEventListener,
    DownloadControlCallbacks {

    private val navigatorHolder: NavigatorHolder by inject()
    /**
     * Lazy, so the navigator is built on first use in onResumeFragments; the two parameters fill
     * the (activity, containerId) pair of the factory in this package's Koin module, giving each
     * activity its own navigator.
     */
    private val navigator: SupportAppNavigator by inject { parametersOf(this, fragmentContainer) }
    /**
     * This is the same single AppRouter that Cicerone wraps, so commands sent here reach the
     * navigator set on navigatorHolder.
     */
    private val router: AppRouter by inject()

    private fun navigate(screen: Screen) = router.navigateTo(screen)
    /**
     * Null when the container is empty or holds a fragment that is not a ToolbarFragment.
     */
    protected fun getCurrentFragment(): ToolbarFragment? {
        return supportFragmentManager.findFragmentById(fragmentContainer) as? ToolbarFragment
    }

    override fun navigateToFileManager(mode: FileManagerMode, currentDestinationFolder: String) {
        navigate(Screen.DestinationFolderScreen(mode, currentDestinationFolder))
    }

    override fun onPathSelected(torrentPath: String) {
        navigate(Screen.TorrentDetailsScreen(torrentPath))
    }

    override fun onStartDownload() {
        navigate(Screen.StatisticsScreen)
    }

    override fun onCancel() {
        // backTo pops the stack down to MainScreen, whereas onTop replaces the whole stack with a
        // new MainScreen.
        router.backTo(Screen.MainScreen)
    }

    override fun onCancelDownload() {
        navigate(Screen.SpeedScreen)
    }

    override fun navigateToSettingsMain(isOpenBattery: Boolean) {
        navigate(Screen.ToggleScreen(isOpenBattery))
    }

    override fun onFinish() {
        navigate(Screen.SchedulerScreen)
    }

    override fun onTorrentStatus(downloadId: Long, torrentName: String) {
        navigate(Screen.DownloadInformationScreen(downloadId, torrentName))
    }

    override fun onRetry() {
        navigate(Screen.FilesScreen)
    }

    override fun onBack() {
        router.exit()
    }

    override fun onDismiss() {
        navigate(Screen.AboutScreen)
    }

    override fun onProgressUpdated(downloadId: Long, torrentName: String) {
        // Goes back to MainScreen, then pushes the download details on top, so pressing back from
        // the details lands on MainScreen.
        router.navigateToChain(
            Screen.MainScreen,
            Screen.DownloadInformationScreen(downloadId, torrentName)
        )
    }

    override fun onClose() {
        navigate(Screen.LogScreen)
    }

    override fun onPathRemoved(torrentPath: String) {
        navigate(Screen.TorrentInfoScreen(torrentPath))
    }

    override fun onShare() {
        navigate(Screen.PeersScreen)
    }

    override fun onTop() {
        router.newRootScreen(Screen.MainScreen)
    }

    override fun onDelete() {
        navigate(Screen.TrackersScreen)
    }

    override fun onBackPressed() {
        // super.onBackPressed runs only if there is no ToolbarFragment or its onBackPressed gives
        // null.
        getCurrentFragment()?.onBackPressed() ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root is set inside runIfNull on savedInstanceState; if reading
        // isPrivacyPolicyAccepted or setting the root throws a RuntimeException, the catch uses
        // HistoryScreen as root, the same as when the policy is not accepted.
        try {
            if (!isPrivacyPolicyAccepted) {
                savedInstanceState.runIfNull {
                    router.newRootScreen(Screen.HistoryScreen)
                }
            } else {
                savedInstanceState.runIfNull {
                    router.newRootScreen(Screen.MainScreen)
                }
            }
        } catch (exception: RuntimeException) {
            savedInstanceState.runIfNull {
                router.newRootScreen(Screen.HistoryScreen)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cicerone's holder keeps commands sent while no navigator is set and applies them once
        // setNavigator runs in onResumeFragments, so no fragment transactions run while the
        // activity is paused.
        navigatorHolder.removeNavigator()
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The fragment in the container gets the result first, and the activity's own handling
        // runs after it.
        getCurrentFragment()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        navigatorHolder.setNavigator(navigator)
    }
}
