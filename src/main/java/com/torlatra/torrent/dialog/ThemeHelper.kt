package com.torlatra.torrent.dialog

import android.app.Activity
import com.torlatra.torrent.R

object ThemeHelper {

    /**
     * Gives the activity the app theme. It has no window action bar: screens install their own
     * toolbar as the support action bar.
     */
    fun applyTheme(activity: Activity) {
        activity.setTheme(R.style.AppTheme)
    }
}
