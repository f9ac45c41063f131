package com.torlatra.core.common.extension

import android.graphics.Typeface
import androidx.fragment.app.Fragment
import com.torlatra.core.common.util.getRobotoCondensedRegular

/**
 * Delegates to the fragment's context; false when there is no context.
 */
val Fragment.isPortraitOnly: Boolean get() = context?.portraitOnly ?: false

/**
 * Throws when the fragment is not attached to a context.
 */
val Fragment.robotoCondensedRegular: Typeface get() = context!!.getRobotoCondensedRegular()

/**
 * Delegates to the fragment's context; false when there is no context.
 */
val Fragment.isLandscape: Boolean get() = context?.isLandscape() ?: false

/**
 * Passes the requested orientation to the hosting activity, if there is one.
 * @param isRequestedPortrait Is portrait orientation or not.
 */
fun Fragment.setRequestedPortrait(isRequestedPortrait: Boolean?)
{
    val activity =  activity

    // Does nothing when there is no activity.
    if (activity != null)
        activity.isRequestedPortrait = isRequestedPortrait
}

/**
 * Shows a toast when the fragment has a context.
 */
fun Fragment.showToast(message: Int, duration: Int = 1)
{
    context?.toast(message, duration)
}

/**
 * Shows a toast when the fragment has a context.
 */
fun Fragment.showToastMessage(message: String, duration: Int = 1)
{
    context?.toast(message, duration)
}

/**
 * Defaults to 25 ms; silently skipped when detached.
 */
fun Fragment.vibrate(milliseconds: Long = 25)
{
    context?.vibrate(milliseconds)
}
