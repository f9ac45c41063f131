package com.torlatra.bitTorrent.exception;

/**
 * A .torrent file that can't be read as one.
 */
public class TorrentParseException extends Exception {
    public TorrentParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
