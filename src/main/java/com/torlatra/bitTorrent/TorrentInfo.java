package com.torlatra.bitTorrent;

/**
 * What the engine reads from a .torrent file, under the engine's names: b the name, c the creation
 * time in seconds since 1970, d the comment, e the total size in bytes, f the info hash, g the file
 * count, h the files' sizes and i their paths.
 */
public class TorrentInfo {

    public String b;
    public long c;
    public String d;
    public long e;
    public byte[] f;
    public int g;
    public long[] h;
    public String[] i;
}
