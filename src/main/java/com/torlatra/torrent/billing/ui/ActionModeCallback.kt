/*
 * Connects an appcompat ActionMode to an ActionModeListener. When the mode is created, it inflates
 * the item context menu and lets the listener adjust it. It sends the four menu actions to
 * matching listener methods and reports when the mode ends.
 */
package com.torlatra.torrent.billing.ui

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import com.torlatra.torrent.R

class ActionModeCallback(
        private val callback: ActionModeListener
) : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.item_context_menu, menu)
        // The listener prepares the menu only here, just after inflation, because
        // onPrepareActionMode below does not call it.
        callback.onPrepareActionMode(mode, menu)
        // Returning true keeps the action mode open; returning false would cancel it.
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        callback.onActionModeDestroyed()
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.secect_all_item -> {
                callback.onSelectAll()
                true
            }
            R.id.deselect_all_item -> {
                callback.onDeselectAll()
                true
            }
            R.id.start_stop_item -> {
                callback.onStartStopSelected()
                true
            }
            R.id.delete_item -> {
                callback.onDelete()
                true
            }
            else -> {
                // Ids not listed here return false, so the click is left unhandled.
                false
            }
        }
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false tells the framework that the menu was not changed.
        return false
    }

    interface ActionModeListener {

        fun onPrepareActionMode(mode: ActionMode, menu: Menu)

        fun onDeselectAll()

        fun onSelectAll()

        fun onStartStopSelected()

        fun onDelete()

        fun onActionModeDestroyed()
    }
}
