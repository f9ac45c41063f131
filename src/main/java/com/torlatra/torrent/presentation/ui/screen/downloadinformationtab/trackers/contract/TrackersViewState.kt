/*
 * Immutable trackers screen state: tracker URIs plus peer and seed counts for DHT, LSD and PEX,
 * which start empty or zero.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.contract

data class TrackersViewState(
    val trackersUri: List<String> = listOf(),
    val dhtPeersCount: Int = 0,
    val dhtSeedCount: Int = 0,
    val lsdPeersCount: Int = 0,
    val lsdSeedCount: Int = 0,
    val pexPeersCount: Int = 0,
    val pexSeedCount: Int = 0
)
