// Stands in for jlibtorrent's Sha1Hash (com.frostwire.jlibtorrent.Sha1Hash).
package com.frostwire.jlibtorrent;

import java.util.Arrays;

/** A 20-byte SHA-1 digest, such as a torrent's info-hash; toString() gives its hex form. */
public final class Sha1Hash implements Comparable<Sha1Hash> {
    private final byte[] bytes;

    public Sha1Hash(byte[] bytes) {
        if (bytes.length != 20) throw new IllegalArgumentException("a SHA-1 hash has 20 bytes");
        this.bytes = bytes.clone();
    }

    public Sha1Hash(String hex) {
        this(fromHex(hex));
    }

    byte[] bytes() {
        return bytes.clone();
    }

    public String toHex() {
        StringBuilder sb = new StringBuilder(40);
        for (byte b : bytes) sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() != 40) throw new IllegalArgumentException("a SHA-1 hash has 40 hex digits");
        byte[] out = new byte[20];
        for (int i = 0; i < 20; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not a hex digit in " + hex);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    @Override
    public int compareTo(Sha1Hash o) {
        return Arrays.compareUnsigned(bytes, o.bytes);
    }

    @Override
    public String toString() {
        return toHex();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Sha1Hash && Arrays.equals(bytes, ((Sha1Hash) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
