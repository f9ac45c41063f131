package com.torlatra.core.common.extension

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * True when no view of the fragment's window is taking text input from the soft keyboard.
 */
fun Fragment.isKeyboardHidden(): Boolean {
    val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        ?: return true
    return !inputManager.isAcceptingText
}
