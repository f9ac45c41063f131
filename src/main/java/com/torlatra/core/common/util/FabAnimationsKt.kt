/*
 * Hides a floating action button with its animation, then sets its visibility from the hide
 * listener, to GONE or to INVISIBLE.
 */
package com.torlatra.core.common.util

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

fun FloatingActionButton.hideAndGone() {
    // A button already left INVISIBLE is switched to GONE at once, without waiting for the
    // listener.
    if (visibility == View.INVISIBLE) visibility = View.GONE

    onHidden { visibility = View.GONE }
}

fun FloatingActionButton.hideInvisible() {
    onHidden { visibility = View.INVISIBLE }
}

/**
 * The callback receives the button reported by the listener, which the signature allows to be
 * null.
 */
fun FloatingActionButton.onHidden(callback: (FloatingActionButton?) -> Unit) {
    hide(object : FloatingActionButton.OnVisibilityChangedListener() {
        override fun onHidden(fab: FloatingActionButton?) {
            super.onHidden(fab)

            callback(fab)
        }
    })
}
