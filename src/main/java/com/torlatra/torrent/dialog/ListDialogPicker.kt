package com.torlatra.torrent.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlatra.torrent.R

/**
 * values and texts are parallel arrays: texts[i] is shown for values[i].
 */
fun Context.showListDialogPicker(
    title: String,
    values: Array<String>, texts: Array<String>,
    currentValue: String,
    listDialogPickerDataReceived: (String) -> Unit) {

    val foundIndex = values.indexOf(currentValue) // задание номера найденного эдемента через indexOf
    // An unknown current value preselects the last entry, e.g. values ["1","5","-1"] with "3"
    // gives index 2.
    val currentIndex = if (foundIndex != -1) foundIndex else values.size - 1

    // lateinit lets the click handler cancel its own dialog; it runs only after show() has
    // assigned alert.
    lateinit var alert: AlertDialog
    alert = AlertDialog.Builder(this)
        .setTitle(title)
        .setSingleChoiceItems(texts, currentIndex) { _, selectedIndex -> //  деалог с выбором единичного значения
            if (values.isUnset(selectedIndex)) {
                // The custom-value entry opens a text editor prefilled with the current value.
                showEditTextDialog(
                    title,
                    currentValue) {
                        listDialogPickerDataReceived(it)
                    }
            } else {
                listDialogPickerDataReceived(values[selectedIndex]) //  возврат значения значения и передача выше
            }
            // The list closes on every pick, including when the editor is opened.
            alert.cancel()
        }
        .setNegativeButton(getString(R.string.cancel), null)
        .show()
}

// A "-1" entry that is also the last one asks the user to type a custom value
private fun Array<String>.isUnset(index: Int): Boolean {
    return this[index] == "-1" && this[size - 1] == "-1"
}

/**
 * Maps a stored value to its label, e.g. 5 gives the text paired with "5"; unknown values are
 * returned as their own string.
 */
fun fromEntryValues(value: Any, values: Array<String>, texts: Array<String>): String {
    val textValue = value.toString()
    val foundValue = values.indexOf(textValue)
    return if (foundValue != -1) texts[foundValue] else textValue
}
