/*
 * Shows a dialog with a single text field prefilled from currentValue and passes the entered text
 * to callback when OK is pressed. Numeric input is the default, limited to six characters, and
 * rejected when empty.
 */
package com.torlatra.torrent.dialog

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.torlatra.core.common.extension.setMaxLength
import com.torlatra.core.common.extension.toDisplayText
import com.torlatra.torrent.R

fun Context.showEditTextDialog(title: String, currentValue: String, inputType: Int = InputType.TYPE_CLASS_NUMBER, callback: (String) -> Unit) {
    val editText = EditText(this).apply {
        setText(currentValue.toDisplayText())
        this.inputType = inputType
        // Only numeric fields get the six-character cap, so "1234567" cannot be typed.
        if (inputType == InputType.TYPE_CLASS_NUMBER) setMaxLength(6)
        requestFocus()
    }
    AlertDialog.Builder(this)
        .setTitle(title)
        .setView(editText)
        .setPositiveButton(getString(R.string.ok)) { _, _ ->
            val newValue = editText.text.toString()
            // For example, empty numeric input is dropped without calling callback, while an empty
            // text-type field still calls callback with "".
            if (newValue.isNotEmpty() || inputType != InputType.TYPE_CLASS_NUMBER) {
                callback(newValue)
            }
        }
        .setNegativeButton(getString(R.string.cancel), null)
        .show()
}
