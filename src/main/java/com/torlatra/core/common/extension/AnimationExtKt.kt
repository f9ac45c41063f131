/*
 * Animation helpers for views: a fade that switches visibility around the alpha change, an image
 * swap played as out-then-in animations, a decaying horizontal shake, and a call that animates a
 * ViewGroup's next layout changes.
 */
package com.torlatra.core.common.extension

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

fun View.animateFade(show: Boolean, duration: Int = 100) {
    if (show)
        visibility = View.VISIBLE

    // Alpha is reset first so each fade starts from the opposite end, even on a half-faded view.
    alpha = if (show) 0f else 1f

    animate().setDuration(duration.toLong())
        .alpha(if (show) 1f else 0f)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The view leaves the layout only after fade-out ends, so the animation stays
                // visible.
                if (!show)
                    visibility = View.GONE
            }
        })
}

fun Context.loadAnimation(animationResId: Int): Animation {
    return AnimationUtils.loadAnimation(this, animationResId)
}

fun ImageView.setImageResourceAnimated(
    imageResId: Int,
    animationIn: Animation,
    animationOut: Animation
) {
    animationOut.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) = Unit
        override fun onAnimationStart(animation: Animation) = Unit
        override fun onAnimationEnd(animation: Animation) {
            setImageResource(imageResId)
            startAnimation(animationIn)
        }
    })
    startAnimation(animationOut)
}

fun View.shakeAnimate(duration: Int = 150) {
    // Ten keyframes give nine equal steps, about 17 ms each at the default 150 ms, with the swing
    // shrinking from 25 to 15 to 6 pixels before settling at 0.
    ObjectAnimator.ofFloat(
        this, "translationX",
        0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f
    ).setDuration(duration.toLong()).start()
}

fun ViewGroup.slowRendering(duration: Long) {
    val transition: TransitionSet = AutoTransition()
    transition.setDuration(duration)
    TransitionManager.beginDelayedTransition(this, transition)
}
