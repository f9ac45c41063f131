/*
 * Shows a toast from a string resource or from text, with a duration chosen by the caller.
 */
package com.torlatra.core.common.extension

import android.content.Context
import android.widget.Toast

fun Context.toast(resId: Int, duration: Int) = Toast.makeText(this, resId, duration).show()
fun Context.toast(text: String, duration: Int) = Toast.makeText(this, text, duration).show()
