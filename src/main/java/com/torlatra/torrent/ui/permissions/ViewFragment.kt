/*
 * Base for view-backed screens shown by FragmentContainer. attach sets activity and view and then
 * calls onAttached. Every other member, including appContext and stack, needs attach to have run
 * first, or the lateinit access throws. release forwards to onRelease when the fragment is popped.
 */
package com.torlatra.torrent.ui.permissions

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout

abstract class ViewFragment {
    protected lateinit var activity: Activity
    protected lateinit var view: View
    protected val appContext: Context by lazy { activity.applicationContext }
    protected val stack: FragmentContainer by lazy { createStack() }

    protected abstract val layoutRes: Int

    protected abstract fun onAttached()
    protected open fun onRelease() {}

    fun release() {
        onRelease()
    }

    fun hostActivity(): Activity = activity

    fun layoutId(): Int = layoutRes

    /**
     * Throws when no view with that id is found under view.
     */
    open fun <T : View> findView(id : Int) : T = view.findViewById<T>(id)!!

    fun attach(activity: Activity, view: View) {
        this.activity = activity
        this.view = view
        onAttached()
    }

    /**
     * By default the frame id is view's own id, and findViewById matches the view itself, so the
     * container renders into this fragment's view.
     */
    protected fun createStack(frameId: Int = view.id): FragmentContainer {
        return FragmentStackManager.createStackFor(this, findView<FrameLayout>(frameId))
    }
}
