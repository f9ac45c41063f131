/*
 * Keeps one stack of ViewFragments per Activity and implements ActivityNavigator over it for
 * FragmentContainer. openFileChooser pushes, openFileManager pops and releases the top,
 * getPermissionRequestCode gives the depth and getPermissionCallback peeks at the top. Frames are
 * mapped to their container and activity so that removeActivity can drop them together.
 */
package com.torlatra.torrent.ui.permissions

import android.app.Activity
import android.view.ViewGroup

import com.torlatra.core.common.extension.concurrentSafeForEach
import com.torlatra.core.common.extension.peekNullable

import java.util.Stack

/**
 * Внимание.
 * Использовать только из главного потока!
 */

internal object FragmentStackManager : ActivityNavigator {
    private val stacksByActivity = mutableMapOf<Activity, Stack<ViewFragment>>()
    private val stackByFrame = mutableMapOf<ViewGroup, FragmentContainer>()
    private val activityByFrame = mutableMapOf<ViewGroup, Activity>()

    override fun openFileChooser(activity: Activity, viewFragment: ViewFragment) {
        // Does nothing when createStack was never called for this activity.
        stacksByActivity[activity]?.push(viewFragment)
    }

    override fun openFileManager(activity: Activity) {
        stacksByActivity[activity]?.let { stack ->
            if (stack.count() > 0)
                stack.pop()?.release()
        }
    }

    override fun getPermissionRequestCode(activity: Activity): Int {
        // Returns 0 both for an empty stack and for an unregistered activity.
        return stacksByActivity[activity]?.count() ?: 0
    }

    override fun getPermissionCallback(activity: Activity): ViewFragment? {
        return stacksByActivity[activity]?.peekNullable()
    }

    fun createStack(activity: Activity, frame: ViewGroup): FragmentContainer {
        // An existing stack is kept, so several frames of one activity share it. Each call still
        // makes a new container, replacing any earlier one for the same frame.
        if (!stacksByActivity.containsKey(activity))
            stacksByActivity[activity] = Stack()
        val container = FragmentContainer(this, activity, frame)
        stackByFrame[frame] = container
        activityByFrame[frame] = activity
        return container
    }

    fun createStackFor(fragment: ViewFragment, frame: ViewGroup): FragmentContainer =
        createStack(fragment.hostActivity(), frame)

    fun removeActivity(activity: Activity) {
        // filter copies the matching entries into a new map, so their keys can be removed from
        // activityByFrame while being iterated.
        val frames = activityByFrame.filter { it.value == activity }
        // Fragments still on the removed stack are not released.
        stacksByActivity.remove(activity)
        frames.keys.concurrentSafeForEach {
            activityByFrame.remove(it)
            stackByFrame.remove(it)
        }
    }
}
