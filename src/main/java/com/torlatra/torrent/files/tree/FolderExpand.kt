/*
 * Reads a folder's expanded flag from the previous rows, flipped when that folder is the one just
 * toggled, and returns false when no folder row has that id.
 */
package com.torlatra.torrent.files.tree

// The stored state is toggled when [expandedFolderId] names this folder.
fun List<FileListItem>.getFolderExpand(folderId: String, expandedFolderId: String): Boolean {
    var isExpanded = false
    forEachIndexed { index, item ->
        if (item is FileListItem.FolderItem && index < size) {
            if (item.id == folderId) {
                // The literal "|||" keeps the stored state, even for a folder whose id equals it.
                isExpanded = if (expandedFolderId == "|||" || expandedFolderId != item.id) {
                    item.isExpanded
                } else {
                    !item.isExpanded
                }
            }
        }
    }
    return isExpanded
}
