/*
 * Helpers on Context, Resources and Activity that read resources, screen size and orientation, set
 * the requested orientation and run the vibrator. Each is a single stateless platform call, except
 * the orientation setter, which checks its own getter before writing.
 */
package com.torlatra.core.common.extension

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Vibrator
import androidx.annotation.ArrayRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.torlatra.core.common.R

/**
 * Spreads the resource array into a list and converts it back, so the result is a separate array.
 */
fun Resources.getArrayString(@ArrayRes idRes: Int): Array<String> = arrayListOf(*getStringArray(idRes)).toTypedArray()

@ColorInt
fun Context.getColorCompat(@ColorRes idRes: Int) = ContextCompat.getColor(this, idRes)

val Context.portraitOnly: Boolean get() = resources.getBoolean(R.bool.portraitOnly)

fun Context.isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
/**
 * Masks out the size bits of screenLayout, so only LARGE or XLARGE count and NORMAL or SMALL give
 * false.
 */
fun Context.isLargeScreen() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK).let {
    it == Configuration.SCREENLAYOUT_SIZE_LARGE || it == Configuration.SCREENLAYOUT_SIZE_XLARGE
}

var Activity.isRequestedPortrait: Boolean?
    get() = requestedOrientation == SCREEN_ORIENTATION_PORTRAIT
    set(portrait) {
        // The getter never returns null, so setting null always writes UNSPECIFIED. Setting false
        // while the orientation is UNSPECIFIED passes this check and writes LANDSCAPE.
        if (portrait == isRequestedPortrait && (portrait == true || requestedOrientation == SCREEN_ORIENTATION_LANDSCAPE)) return
        requestedOrientation = when (portrait) {
            true -> SCREEN_ORIENTATION_PORTRAIT
            false -> SCREEN_ORIENTATION_LANDSCAPE
            else -> SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

fun Context.vibrate(duration: Long) = (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(duration)
