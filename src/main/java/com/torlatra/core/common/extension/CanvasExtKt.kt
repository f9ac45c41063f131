/*
 * Canvas overloads that accept Int coordinates or leave out the Paint, forwarding to the platform
 * drawing calls.
 */
package com.torlatra.core.common.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

fun Canvas.drawRect(left: Int, top: Int, right: Int, bottom: Int, paint: Paint) =
    drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)

/**
 * Passes a null Paint, so the bitmap is drawn with default paint settings.
 */
fun Canvas.drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect) = drawBitmap(bitmap, src, dst, null)
