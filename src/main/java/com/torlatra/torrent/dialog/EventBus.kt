/*
 * Singleton that remembers the last resumed FragmentActivity and reacts to storage mount events.
 * When storage is mounted, it dismisses any dialog tagged "fragment:missingdirectory". When
 * storage is unmounted and no such dialog is showing, it removes that path's "_missPathDialog"
 * preference. register must be called before any events arrive.
 */
package com.torlatra.torrent.dialog

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torlatra.torrent.filesystem.storage.StorageMountTracker
import com.torlatra.torrent.prefs.getPreferences
import java.lang.ref.WeakReference

class EventBus private constructor() : StorageMountTracker.StorageMountListener, Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly so the singleton does not keep a finished activity alive.
     */
    private var weakActivity: WeakReference<FragmentActivity>? = null

    /**
     * A null argument clears the existing reference instead of replacing it.
     */
    private fun setActivity(activity: FragmentActivity?) {
        if (activity == null) {
            weakActivity?.clear()
        }
        else {
            weakActivity = WeakReference(activity)
        }
    }

    override fun onMounted(path: String) {
        val activity = weakActivity?.get() ?: return
        val fragment = activity.supportFragmentManager.findFragmentByTag("fragment:missingdirectory")
        // dismissAllowingStateLoss avoids the exception plain dismiss throws after the activity
        // has saved its state.
        if (fragment != null) {
            (fragment as DialogFragment).dismissAllowingStateLoss()
        }
    }

    override fun onUnmounted(path: String) {
        // With no tracked activity, the unmount is ignored and the preference is left in place.
        val activity = weakActivity?.get() ?: return
        val fragment = activity.supportFragmentManager.findFragmentByTag("fragment:missingdirectory")
        if (fragment != null) {
            // While the dialog is showing, the stored preference is kept.
            return
        }
        var correctedPath = path
        // Normalizes the key, so "/storage/x" becomes "/storage/x/_missPathDialog".
        if (!correctedPath.endsWith("/")) {
            correctedPath += '/'
        }
        getPreferences().edit().remove(correctedPath + "_missPathDialog").apply()
    }

    fun register(context: Context) {
        StorageMountTracker.instance.addListener(this)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only when the destroyed activity is the one being tracked.
        if (activity == weakActivity?.get()) {
            weakActivity?.clear()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Activities that are not FragmentActivity are ignored, so the previous tracked activity
        // stays in place.
        if (activity is FragmentActivity) {
            setActivity(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    companion object {
        /**
         * Created on first access; the private constructor makes this the only instance.
         */
        val instance by lazy { EventBus() }
    }
}
