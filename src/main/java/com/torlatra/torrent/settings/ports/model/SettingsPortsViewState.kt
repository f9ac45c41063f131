/*
 * Immutable port numbers, each with a fixed default used when no value is passed.
 */
package com.torlatra.torrent.settings.ports.model

data class SettingsPortsViewState(
    val p2pPort: Int = 6881,
    val dhtPort: Int = 43133,
    val udpPort: Int = 43130
)
