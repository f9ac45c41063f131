/*
 * Extension entry points that open the delete confirmation dialog from a Context or a Fragment.
 */
package com.torlatra.torrent.dialog

import android.content.Context
import androidx.fragment.app.Fragment

fun Context.showDeleteConfirmationDialog(onPositive: ((isDeleteFiles: Boolean) -> Unit)) = DeleteConfirmationDialog(this, onPositive).show()
fun Fragment.showDeleteConfirmationDialog(onPositive: ((isDeleteFiles: Boolean) -> Unit)) {
    // When the fragment has no context, no dialog is shown and onPositive is never called.
    context?.showDeleteConfirmationDialog(onPositive)
}
