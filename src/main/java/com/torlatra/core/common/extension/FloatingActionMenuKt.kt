/*
 * Animates a floating action menu in and out over 200 ms by scaling and fading it. Its visibility
 * is kept in step with each animation.
 */
package com.torlatra.core.common.extension

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.github.clans.fab.FloatingActionMenu

//region FloatingActionMenu
fun FloatingActionMenu.hide() {
    animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(200L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // The menu stays visible while it shrinks. It becomes GONE only on end or
                    // cancel, and then stops taking layout space.
                    visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                    visibility = View.GONE
                }

                override fun onAnimationEnd(animation: Animator) {
                    visibility = View.GONE
                }
            }).interpolator = FastOutSlowInInterpolator()
}

fun FloatingActionMenu.show() {
    animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(200L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Show never sets GONE, so a menu left GONE by hide becomes visible as it
                    // grows back from zero scale.
                    visibility = View.VISIBLE
                }
            }).interpolator = FastOutSlowInInterpolator()
}
//endregion
