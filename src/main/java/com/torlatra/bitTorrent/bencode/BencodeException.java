package com.torlatra.bitTorrent.bencode;

/**
 * Thrown for data that is no valid bencode, and for a value read as a type it does not have.
 */
public class BencodeException extends Exception {

    public BencodeException(String message) {
        super(message);
    }
}
