/*
 * DialogFragment base that runs the subclass's clearViews right after its view is destroyed, and
 * offers a chainable builder for its arguments.
 */
package com.torlatra.torrent.presentation.ui.base

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment

/**
 * Fragment with arguments
 */
abstract class ArgumentFragment : DialogFragment() {

    /**
     * Clear fragments resources
     */
    abstract fun clearViews()

    protected companion object {
        // Builds a fresh Bundle with the given block and sets it as the arguments, replacing any
        // earlier ones, then returns the same fragment.
        fun <F : ArgumentFragment> F.withArguments(
                bundleInitialization: Bundle.() -> Unit
        ): F {
            return apply {
                arguments = Bundle().apply(bundleInitialization)
            }
        }
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so the view hierarchy is already torn down when subclasses release
        // their references.
        clearViews()
    }
}
