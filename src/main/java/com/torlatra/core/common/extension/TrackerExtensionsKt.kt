/*
 * Sets a Google Analytics tracker's screen name and then sends a screen-view hit. The name must be
 * set first because the hit takes it from the tracker.
 */
package com.torlatra.core.common.extension

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

fun Tracker.init(screenName: String) {
    setScreenName(screenName)
    sendScreenView()
}

private fun Tracker.sendScreenView() = send(HitBuilders.ScreenViewBuilder().build())
