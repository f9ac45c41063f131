/*
 * Outcomes of starting a torrent: started, or the reason it could not start, including one
 * combined size-and-space case.
 */
package com.torlatra.torrent.addtorrent.main;

public enum StartResult {
    TORRENT_STARTED,
    PATH_TO_WRITE_UNAVAILABLE,
    NOT_HAVE_PERMISSION_TO_WRITE,
    NO_FILES_SELECTED,
    NOT_SUPPORTED_FILE_SIZE,
    NOT_ENOUGH_FREE_SPACE,
    NOT_SUPPORTED_FILE_SIZE_AND_NOT_ENOUGH_FREE_SPACE
}
