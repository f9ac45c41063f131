/*
 * Closed event hierarchy whose only case reports a selected position.
 */
package com.torlatra.torrent.gallery.state

sealed class PositionEvent {
    class PositionSelected(val position: Int) : PositionEvent()
}
