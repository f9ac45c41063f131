/*
 * Outcomes of torrent creation: Empty and Cancelled are singletons, while Success and Failure
 * carry their values as strings.
 */
package com.torlatra.torrent.create.state

sealed class CreateTorrentResult {
    object Empty : CreateTorrentResult()
    object Cancelled : CreateTorrentResult()
    /**
     * Success and Failure are plain classes, so two instances never compare equal by value.
     */
    class Success(val totalSize: String, val totalCount: String, val destinationFolder: String) :
        CreateTorrentResult()

    class Failure(val value: String) : CreateTorrentResult()
}
