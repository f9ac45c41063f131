/*
 * Loads the two Roboto Condensed typefaces from the app's assets on first request and keeps each
 * one in a file-level variable. Later calls on any Context then return that same Typeface object
 * instead of reading the asset again.
 */
package com.torlatra.core.common.util

import android.content.Context
import android.graphics.Typeface

private var robotoCondensedRegular: Typeface? = null
private var robotoCondensedBold: Typeface? = null

fun Context.getRobotoCondensedRegular(): Typeface =
    if (robotoCondensedRegular == null)
        Typeface.createFromAsset(assets, "RobotoCondensed-Regular.ttf").also {
            robotoCondensedRegular = it
        }

    else
        robotoCondensedRegular!!


fun Context.getRobotoCondensedBold(): Typeface =
    if (robotoCondensedBold == null)
        Typeface.createFromAsset(assets, "RobotoCondensed-Bold.ttf").also {
            robotoCondensedBold = it
        }
    else
        robotoCondensedBold!!
