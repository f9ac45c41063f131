/*
 * Shows a delete dialog with a single checkbox for also deleting downloaded files. The checkbox
 * starts from the stored "is_delete_default" preference, which defaults to true. Each toggle
 * updates the field and saves the preference, and OK hands the current value to the listener. The
 * dialog is built once, when the object is constructed.
 */
package com.torlatra.torrent.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlatra.torrent.R
import com.torlatra.torrent.prefs.getPreferences

/**
 * Dialog for deleting torrent.
 */
internal class DeleteConfirmationDialog(
    context: Context,
    private val confirmationListener: (Boolean) -> Unit
) {

    /**
     * This must be declared before dialog, because property initializers run in order and the
     * builder reads this value for the checkbox state.
     */
    private var isDeleteFiles = getPreferences().getBoolean("is_delete_default", true)
    private val dialog =
        AlertDialog.Builder(context).setMultiChoiceItems(
            arrayOf(context.getString(R.string.also_delete_downloaded_files)),
            booleanArrayOf(isDeleteFiles)
        ) { _, which, isChecked ->
            if (which == 0) {
                // The choice is saved on every toggle, so it becomes the new default even if the
                // user then cancels.
                isDeleteFiles = isChecked
                saveDeleteDefault(isChecked)
            }
        }.setTitle(context.getString(R.string.delete_torrent))
            .setNegativeButton(context.getString(R.string.cancel), null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                confirmationListener(isDeleteFiles)
            }

    private fun saveDeleteDefault(isDeleteDefault: Boolean) {
        getPreferences().edit().putBoolean("is_delete_default", isDeleteDefault).apply()
    }

    fun show() {
        dialog.show()
    }
}
