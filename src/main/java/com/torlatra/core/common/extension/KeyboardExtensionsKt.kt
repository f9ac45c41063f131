/*
 * Hides or shows the soft keyboard. It targets the given field when one is present and toggles
 * input when the field is null.
 */
package com.torlatra.core.common.extension

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun Context.closeKeyboard(editText: EditText?) {
    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hiding goes through the field's window token rather than the field itself.
    editText?.let { inputManager.hideSoftInputFromWindow(it.windowToken, 0) }
            ?: inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
}

fun Context.showKeyboard(editText: EditText?) {
    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    editText?.let { inputManager.showSoftInput(it, 0) }
            ?: inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}
