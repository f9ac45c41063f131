package com.torlatra.bitTorrent;

/**
 * What the engine reads from a .torrent file, under the engine's names: b the name, c the creation
 * time in seconds since 1970, d the comment, e the total size in bytes, f the info hash, g the file
 * count, h the files' sizes and i their paths; error is what validate finds wrong, empty when
 * nothing.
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
    public String error = "";

    /**
     * A usable torrent has a name, a 20-byte info hash and at least one file, whose sizes add up
     * to the total.
     */
    public void validate() {
        long sum = 0;
        for (int n = 0; h != null && n < h.length; n++) {
            sum += h[n];
        }
        if (b == null || b.isEmpty()) {
            error = "The torrent has no name";
        } else if (f == null || f.length != 20) {
            error = "The torrent has no info hash";
        } else if (g <= 0 || h == null || i == null || h.length != g || i.length != g) {
            error = "The torrent lists no files";
        } else if (sum != e) {
            error = "The torrent's file sizes do not add up to its size";
        } else {
            error = "";
        }
    }
}
