/*
 * One-off effects of the add-torrent details screen: the two size effects carry a flag, while the
 * click effects are data-free singletons.
 */
package com.torlatra.torrent.presentation.ui.screen.addtorrent.details.model

sealed class AddTorrentDetailsEffect {
    class ShowUnsupportedSize(val unsupportedSize: Boolean) : AddTorrentDetailsEffect()
    class ShowSizeError(val sizeError: Boolean) : AddTorrentDetailsEffect()
    object ConfirmClicked : AddTorrentDetailsEffect()
    object DismissClicked : AddTorrentDetailsEffect()
}
