/*
 * Setters for views and subjects that write only when the new value differs from the current one.
 * Unchanged values therefore fire no text watcher, check listener or emission.
 */
package com.torlatra.core.common.util

import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import com.torlatra.core.common.extension.toEditable
import io.reactivex.subjects.BehaviorSubject

fun EditText.getDiffedText(): String = text.toString()

fun CompoundButton.setCheckedIfChanged(value: Boolean) {
    if (isChecked != value) isChecked = value
}

fun EditText.setTextIfChanged(value: String) {
    if (text.toString() != value) {
        setText(value.toEditable())
    }
}

fun TextView.setTextViewIfChanged(value: CharSequence) {
    // The comparison uses equals, so styled text with the same characters as a plain string may
    // still count as changed.
    if (text != value) {
        text = value
    }
}

fun ActionMode.setTitleIfChanged(value: CharSequence) {
    if (title != value) {
        title = value
    }
}

fun <T> BehaviorSubject<T>.setValueIfChanged(value: T?) {
    // Null is never emitted, and a value equal to the current one is skipped.
    if (this.value != value && value != null) {
        onNext(value)
    }
}
