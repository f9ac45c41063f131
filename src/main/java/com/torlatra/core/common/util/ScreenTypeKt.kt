/*
 * Counts the small and normal screen-size buckets as phones. Large, xlarge and undefined give
 * false. The mask keeps only the size bits of screenLayout.
 */
package com.torlatra.core.common.util

import android.content.Context
import android.content.res.Configuration

fun Context.isPhoneScreen(): Boolean {
    val screenLayout = resources.configuration.screenLayout
    val layoutSize = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

    return layoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL || layoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
}
