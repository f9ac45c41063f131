/*
 * Defines the four torrent list filters and maps each one to a stable Int code from 0 to 3 and
 * back, so the chosen filter can be stored or passed as a number.
 */
package com.torlatra.torrent.downloadlist

enum class TorrentFilter {
    CHILD_ALL_TORRENTS,
    CHILD_DOWNLOADING_TORRENTS,
    CHILD_COMPLETED_TORRENTS,
    CHILD_PAUSED_TORRENTS;

    companion object Factory {
        fun isValidValue(value: Int) = value in 0..3

        /**
         * Does the reverse of value; any number outside 0..3 throws, so callers can check it first
         * with isValidValue.
         */
        fun fromValue(value: Int): TorrentFilter {
            return when (value) {
                0 -> CHILD_ALL_TORRENTS
                1 -> CHILD_DOWNLOADING_TORRENTS
                2 -> CHILD_COMPLETED_TORRENTS
                3 -> CHILD_PAUSED_TORRENTS
                else -> throw IllegalArgumentException("There aren't status with int value \"$value.\"")
            }
        }
    }

    val value: Int
        get() = when (this) {
            CHILD_ALL_TORRENTS -> 0
            CHILD_DOWNLOADING_TORRENTS -> 1
            CHILD_COMPLETED_TORRENTS -> 2
            CHILD_PAUSED_TORRENTS -> 3
        }

    val valueAsLong
        get() = value.toLong()

}
