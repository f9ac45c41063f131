package com.torlatra.core.common.extension

import android.app.Activity
import android.os.Build

/**
 * True from Android 15 on, the first version that lays apps out edge to edge; earlier versions
 * keep the window inside the system bars.
 */
val Activity.shouldApplyEdgeToEdge: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM

/**
 * Lets the window draw behind the status and navigation bars (true) or keeps it inside them
 * (false). The AppCompat content root fits system windows, so the screens themselves stay clear
 * of the bars. Before Android 11 the window keeps its fitted layout.
 */
fun Activity.setEdgeToEdge(enabled: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(!enabled)
    }
}
