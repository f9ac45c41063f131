/*
 * Hosts the TV main screen: a sidebar plus a details area whose fragments are kept as a stack
 * registered with FragmentStackManager for this activity. Focusing a sidebar item pushes a
 * placeholder fragment for it and expands the sidebar. Clicking an item collapses the sidebar,
 * clears all fragments and, for TORRENTS only, pushes the main menu. Back pops the details stack
 * first, then expands a collapsed sidebar, and leaves the activity only when the sidebar is
 * already expanded. On Marshmallow and newer, write-storage permission is requested at start if
 * missing.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.torlatra.core.common.extension.isAtLeastMarshmallow
import com.torlatra.core.common.extension.clearFragments
import com.torlatra.torrent.R
import com.torlatra.torrent.prefs.forceExit
import com.torlatra.torrent.presentation.ui.leanback.ui.screens.MainMenuFragment
import com.torlatra.torrent.ui.permissions.FragmentStackManager

class LeanbackMainActivity : FragmentActivity() {
    private lateinit var sidebarManager: LeanbackSidebarManager
    /**
     * Lazy, so the lookup runs on first use and must come after setContentView.
     */
    private val detailsFrame  by lazy { findViewById<FrameLayout>(R.id.details_frame)!! }
    /**
     * The stack is created on first use against detailsFrame; onDestroy unregisters this activity
     * from FragmentStackManager.
     */
    private val detailsPresenter by lazy { FragmentStackManager.createStack(this,
        detailsFrame) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.leanback_activity_main)

        sidebarManager = LeanbackSidebarManager(this, ::onMenuItemClick, ::onMenuItemFocus)

        findViewById<LinearLayout>(R.id.sidebar)!!.requestFocus()

        if (isAtLeastMarshmallow() && !hasStoragePermission()) {
            requestStoragePermission()
        }
    }

    private fun onMenuItemClick(menuItem: SidebarItem) {
        sidebarManager.expanded = false

        // Every fragment is removed before the push; for any item other than TORRENTS nothing is
        // pushed afterwards.
        supportFragmentManager.clearFragments()
        when(menuItem) {
            SidebarItem.TORRENTS -> detailsPresenter.push(MainMenuFragment(), true)
            else -> {}
        }
    }

    private fun onMenuItemFocus(menuItem: SidebarItem) {
        // Focus alone fills the details area with a placeholder for the item.
        detailsPresenter.push(LeanbackStubFragment(menuItem))

        if (!sidebarManager.expanded) {
            sidebarManager.expanded = true
        }
    }

    private fun hasStoragePermission() =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED

    private fun exitApp() {
        forceExit = true
        finish()
    }

    /**
     * When Android reports that a rationale should be shown, a non-cancelable dialog asks first:
     * Allow requests the permission with request code 77, and Deny sets forceExit and finishes.
     * Otherwise the request is sent directly with the same code.
     */
    private fun requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
        ) {
            MaterialDialog.Builder(this)
                    .title("Permission")
                    .content("Write external storage")
                    .positiveText("Allow")
                    .negativeText("Deny")
                    .onPositive { dialog, _ ->
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                77
                        )
                        dialog.dismiss()
                    }
                    .onNegative { _, _ -> exitApp() }
                    .cancelable(false)
                    .build()
                    .show()
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    77
            )
        }
    }

    override fun onBackPressed() {
        // When pop() returns false, a collapsed sidebar is expanded instead; only a Back press
        // with the sidebar already expanded reaches the default handling.
        if (!detailsPresenter.pop()) {
            if (sidebarManager.expanded) {
                super.onBackPressed()
            } else {
                sidebarManager.expanded = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from FragmentStackManager, matching the stack created by
        // createStack.
        FragmentStackManager.removeActivity(this)
    }
}
