/*
 * Activity base that optionally enables edge-to-edge drawing and applies the app theme on
 * creation.
 */
package com.torlatra.torrent.presentation.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torlatra.core.common.extension.setEdgeToEdge
import com.torlatra.core.common.extension.shouldApplyEdgeToEdge
import com.torlatra.torrent.App
import com.torlatra.torrent.dialog.ThemeHelper

/**
 * Base Activity
 */
abstract class BaseActivity : AppCompatActivity() {
    private val app by lazy { application as App }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is set up before super.onCreate, so it is in place before the base class
        // creates anything.
        if (shouldApplyEdgeToEdge) {
            setEdgeToEdge(true)
        }

        super.onCreate(savedInstanceState)
        // Theme is applied only after super.onCreate has run.
        ThemeHelper.applyTheme(this)
    }
}
