/*
 * Holds one download's tracker URIs and six counts, a peer and seed pair each for dht, lsd and
 * pex.
 */
package com.torlatra.torrent.presentation.update

data class TrackersModel(val trackersUri: List<String>,
                         val dhtPeersCount: Int,
                         val dhtSeedCount: Int,
                         val lsdPeersCount: Int,
                         val lsdSeedCount: Int,
                         val pexPeersCount: Int,
                         val pexSeedCount: Int)
