package com.torlatra.core.common.extension

import android.content.Context
import android.content.res.Configuration

/**
 * True while the night (dark) UI mode is on.
 */
fun Context.isNightMode(): Boolean =
    (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
