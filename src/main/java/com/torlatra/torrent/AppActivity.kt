package com.torlatra.torrent

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.torlatra.core.common.extension.toast
import com.torlatra.torrent.add.ToggleListener
import com.torlatra.torrent.filemanager2.FileManagerMode
import com.torlatra.torrent.main.MainAdsController
import com.torlatra.torrent.presentation.ui.navigation.AppRouter
import com.torlatra.torrent.presentation.ui.navigation.NavigationActivity
import com.torlatra.torrent.presentation.ui.navigation.Screen
import org.koin.android.ext.android.inject

/**
 * The app's single activity: NavigationActivity shows every screen in fragment_container, and the
 * main screen's ads go to the ad space below it. Notifications open it, and so do .torrent files
 * and magnet links: the main screen reads them from the activity's intent when it resumes.
 */
class AppActivity : NavigationActivity(R.id.fragment_container), MainAdsController {

    private val router: AppRouter by inject()
    private val engine: ToggleListener by inject()

    private val adView: View
        get() = findViewById<View>(R.id.ad_view)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app)
    }

    /**
     * While the app is on screen the engine publishes its downloads to the screens; once it is
     * hidden the engine only refreshes its notification and saves the downloads.
     */
    override fun onStart() {
        super.onStart()
        engine.onToggled(false)
    }

    override fun onStop() {
        engine.onToggled(true)
        super.onStop()
    }

    /**
     * A file or link opened while the app runs replaces the intent and brings the main screen
     * back, which opens it on resume.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.data != null) {
            router.backTo(Screen.MainScreen)
        }
    }

    override fun navigateTo(screen: Screen) {
        router.navigateTo(screen)
    }

    override fun showMessage(message: String) {
        toast(message, Toast.LENGTH_SHORT)
    }

    override fun onDirectoryChosen(fileManagerMode: FileManagerMode, path: String) {
        navigateToFileManager(fileManagerMode, path)
    }

    override fun enableAds() {
        adView.visibility = View.VISIBLE
    }

    override fun disableAds() {
        adView.visibility = View.GONE
    }

    /**
     * Stand-in for a full-screen ad: a dialog the user closes.
     */
    override fun showInterstitial() {
        AlertDialog.Builder(this)
            .setTitle(R.string.ad_title)
            .setMessage(R.string.ad_placeholder)
            .setPositiveButton(R.string.ad_close, null)
            .show()
    }
}
