/*
 * A closed set of events, each tagged with a Long id, for selecting, updating, moving, deleting
 * and dismissing file items and for choosing a path; PositionSelected uses -1 as its index when
 * none is given.
 */
package com.torlatra.torrent.download.files.state

import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem

sealed class PeerAction {
    class PositionSelected(val id: Long, val index: Int = -1) : PeerAction()
    class ItemUpdated(val id: Long, val item: FileItem.TorrentFile) : PeerAction()
    class ItemMoved(val id: Long, val item: FileItem.Folder) : PeerAction()
    class PathSelected(val id: Long, val path: String) : PeerAction()
    class ItemDeleted(val id: Long, val item: FileItem.TorrentFile) : PeerAction()
    class Dismissed(val id: Long) : PeerAction()
}
