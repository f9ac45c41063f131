/*
 * Keeps a persisted set of selected download ids plus a select-all flag, and calls onStatusChanged
 * after every change except removeIds. State is read from preferences at construction and written
 * back only in reset. While select-all is on, excludeIds expands it into the explicit ids supplied
 * by allDownloadIds before removing entries.
 */
package com.torlatra.torrent.data.torrent.status

import androidx.collection.ArraySet
import com.torlatra.core.common.extension.toArraySet
import com.torlatra.torrent.prefs.paused_ids
import com.torlatra.torrent.prefs.pausedAll
import com.torlatra.torrent.data.torrent.status.base.TorrentStatusBase

class DownloadSelectionManager(
    private val onStatusChanged: () -> Unit,
    private val allDownloadIds: () -> Collection<Long>
) : TorrentStatusBase() {
    var isSelectAllEnabled = false
        private set
    var selectedIds: MutableSet<Long> = LinkedHashSet()
        private set

    init {
        // Replaced with an ArraySet before loading, so the order in which ids were added is not
        // kept.
        selectedIds = ArraySet()
        loadState()
    }

    private fun loadState() {
        isSelectAllEnabled = pausedAll
        selectedIds.addAll(paused_ids)
    }

    private fun saveState() {
        pausedAll = isSelectAllEnabled
        paused_ids = selectedIds
    }

    override fun reset() {
        saveState()
        super.reset()
    }

    fun removeIds(ids: List<Long>) {
        // Removes ids without notifying the listener.
        selectedIds.removeAll(ids.toArraySet())
    }
    fun containsId(id: Long) = selectedIds.contains(id)

    fun selectAll() = setSelectAll(true)
    fun deselectAll() = setSelectAll(false)

    private fun setSelectAll(selectAll: Boolean) {
        isSelectAllEnabled = selectAll
        // Deselecting clears the explicit ids as well, while selecting all leaves them in place.
        if (!selectAll) selectedIds.clear()
        onStatusChanged()
    }

    fun addIds(ids: List<Long>) {
        selectedIds.addAll(ids.toArraySet())
        onStatusChanged()
    }

    // Turns "all selected" into an explicit set of ids before removing the given ones.
    fun excludeIds(ids: List<Long>) {
        if (isSelectAllEnabled) {
            // For example, with select-all on and all ids {1, 2, 3}, excluding [2] leaves {1, 3}
            // with the flag off.
            selectedIds.addAll(allDownloadIds())
            isSelectAllEnabled = false
        }
        selectedIds.removeAll(ids.toArraySet())
        onStatusChanged()
    }
}
