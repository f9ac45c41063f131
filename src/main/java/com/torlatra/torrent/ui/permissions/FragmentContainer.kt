/*
 * Shows one ViewFragment at a time in frame, keeping the per-activity stack through
 * backStackOwner. push can record a fragment on the stack, then fades it in and renders it. pop
 * removes and releases the top, then renders the new top or empties the frame. The fade is skipped
 * when the depth is exactly one at the moment it is checked.
 */
package com.torlatra.torrent.ui.permissions

import android.app.Activity
import android.view.ViewGroup

import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.torlatra.core.common.extension.clearFocusRecursively

class FragmentContainer(
    private val backStackOwner: ActivityNavigator,
    private val activity: Activity,
    val frame: ViewGroup
) {
    companion object {
        private const val TRANSITION_DURATION = 250L

        /**
         * A single TransitionSet shared by every container.
         */
        private val transition = TransitionSet().apply {
            addTransition(Fade())
            duration = TRANSITION_DURATION
        }
    }

    private fun render(viewFragment: ViewFragment) {
        frame.removeAllViews()
        // With attachToRoot set to true, inflate returns frame itself, so the fragment receives
        // the frame holding its layout as its view.
        viewFragment.attach(
            activity,
            activity.layoutInflater.inflate(viewFragment.layoutId(), frame, true)
        )
    }

    // no transition while exactly one fragment is on the stack
    private fun applyTransition() {
        when {
            backStackOwner.getPermissionRequestCode(activity) != 1 ->
                TransitionManager.beginDelayedTransition(frame, transition)
        }
    }

    fun pop() : Boolean {
        return backStackOwner.run {
            // Depth is read before the pop, so popping the last fragment runs with no fade.
            applyTransition()
            openFileManager(activity)
            // Returns true when a fragment remains and is shown, and false when the stack is empty
            // and the frame has been cleared.
            getPermissionCallback(activity)?.let {
                render(it)
                return true
            } ?: run {
                frame.clearFocusRecursively()
                frame.removeAllViews()
                return false
            }
        }
    }

    fun push(viewFragment: ViewFragment, addToStack : Boolean = false) {
        backStackOwner.apply {
            // Without addToStack the fragment is only rendered, so a later pop releases and
            // replaces the stack's top, not this fragment.
            if(addToStack)
                openFileChooser(activity, viewFragment)
            applyTransition()
            render(viewFragment)
        }
    }
}
