/*
 * Builds text-change listeners that pass the current text to a lambda as a String, and caps the
 * length of an EditText with an input filter.
 */
package com.torlatra.core.common.extension

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText

fun createTextWatcher(onTextChanged: (String) -> Unit): TextWatcher = object : TextWatcher {
    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    // Called on every edit, with the whole current text rather than only the changed range.
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        onTextChanged.invoke(text.toString())
    }
}

fun EditText.onTextChanged(onTextChanged: (String) -> Unit) = addTextChangedListener(createTextWatcher(onTextChanged))

fun EditText.setMaxLength(length: Int) {
    // Replaces all existing filters instead of adding to them.
    filters = arrayOf(InputFilter.LengthFilter(length))
}
