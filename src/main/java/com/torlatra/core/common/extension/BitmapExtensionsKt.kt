/*
 * Turns drawable resources into bitmaps. A resource id is resolved to a drawable, throwing when
 * none is found, and the drawable is either unwrapped or drawn onto a new ARGB_8888 canvas.
 */
package com.torlatra.core.common.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

fun Context.createBitmap(resId: Int): Bitmap {
    return createDrawable(resId).toBitmap()
}

fun Context.createDrawable(resId: Int): Drawable {
    return ContextCompat.getDrawable(this, resId)
            ?: throw IllegalStateException("Resource $resId not found")
}

fun Drawable.toBitmap(): Bitmap {
    if (this is BitmapDrawable) {
        return this.bitmap
    }

    // A drawable with no positive intrinsic size, such as a color fill reporting -1, is drawn into
    // a 1x1 bitmap.
    val bitmap = if (intrinsicWidth > 0 && intrinsicHeight > 0) Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        else Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    Canvas(bitmap).let {
        setBounds(0, 0, it.width, it.height)
        draw(it)
    }
    return bitmap
}
