/*
 * Sealed marker type whose only case is the singleton Default.
 */
package com.torlatra.torrent.download.state

sealed class Marker {
    object Default: Marker()
}
