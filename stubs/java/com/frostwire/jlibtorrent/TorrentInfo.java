// Stands in for jlibtorrent's TorrentInfo (com.frostwire.jlibtorrent.TorrentInfo).
package com.frostwire.jlibtorrent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The metadata of a .torrent file, read from its bencoded bytes. */
public final class TorrentInfo {
    private final byte[] data;
    private final Map<String, Object> root;
    private final byte[] infoBytes;
    private final Sha1Hash infoHash;
    private final String name;
    private final int pieceLength;
    private final byte[] pieceHashes;
    private final FileStorage files;
    private final long totalSize;
    private final List<String> trackers;

    public TorrentInfo(File file) {
        this(readFile(file));
    }

    @SuppressWarnings("unchecked")
    public TorrentInfo(byte[] data) {
        int[] span = {-1, -1};
        Object decoded = Entry.decode(data, span);
        if (!(decoded instanceof Map) || span[0] < 0) throw new IllegalArgumentException("not a torrent: no info dictionary");
        Map<String, Object> top = (Map<String, Object>) decoded;
        Object infoValue = top.get("info");
        if (!(infoValue instanceof Map)) throw new IllegalArgumentException("not a torrent: info is not a dictionary");
        Map<String, Object> info = (Map<String, Object>) infoValue;
        infoBytes = new byte[span[1] - span[0]];
        System.arraycopy(data, span[0], infoBytes, 0, infoBytes.length);
        infoHash = new Sha1Hash(sha1(infoBytes));
        root = top;
        this.data = data.clone();

        name = text(info, "name");
        pieceLength = (int) number(info, "piece length");
        pieceHashes = (byte[]) info.get("pieces");
        if (pieceLength <= 0 || pieceHashes == null || pieceHashes.length % 20 != 0) {
            throw new IllegalArgumentException("not a torrent: bad piece length or piece hashes");
        }
        List<String> paths = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        Object list = info.get("files");
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                Map<String, Object> f = (Map<String, Object>) o;
                Object parts = f.containsKey("path.utf-8") ? f.get("path.utf-8") : f.get("path");
                StringBuilder path = new StringBuilder(name);
                // Path elements are joined exactly as they are read, while libtorrent sanitizes
                // each path element before using it.
                for (Object part : (List<Object>) parts) path.append('/').append(new String((byte[]) part, StandardCharsets.UTF_8));
                paths.add(path.toString());
                sizes.add(number(f, "length"));
            }
        } else {
            paths.add(name);
            sizes.add(number(info, "length"));
        }
        long[] sizeArray = new long[sizes.size()];
        long total = 0;
        for (int i = 0; i < sizeArray.length; i++) {
            sizeArray[i] = sizes.get(i);
            total += sizeArray[i];
        }
        files = new FileStorage(Collections.unmodifiableList(paths), sizeArray);
        totalSize = total;
        if ((total + pieceLength - 1) / pieceLength != pieceHashes.length / 20) {
            throw new IllegalArgumentException("not a torrent: piece count does not match the size");
        }

        LinkedHashSet<String> urls = new LinkedHashSet<>();
        Object tiers = top.get("announce-list");
        if (tiers instanceof List) {
            for (Object tier : (List<Object>) tiers) {
                if (!(tier instanceof List)) continue;
                for (Object url : (List<Object>) tier) if (url instanceof byte[]) urls.add(new String((byte[]) url, StandardCharsets.UTF_8));
            }
        }
        // The "announce" URL is added here even when "announce-list" already gave URLs, whereas
        // libtorrent reads "announce" only when the list yields none.
        if (top.get("announce") instanceof byte[]) urls.add(new String((byte[]) top.get("announce"), StandardCharsets.UTF_8));
        trackers = new ArrayList<>(urls);
    }

    /** Builds the .torrent of metadata fetched from peers (the info dictionary's own bytes). */
    static TorrentInfo fromInfo(byte[] infoDict, List<String> trackers) {
        Map<String, Object> top = new TreeMap<>();
        if (!trackers.isEmpty()) top.put("announce", trackers.get(0));
        List<Object> tiers = new ArrayList<>();
        for (String url : trackers) tiers.add(Collections.singletonList(url));
        if (!trackers.isEmpty()) top.put("announce-list", tiers);
        byte[] head = Entry.encode(top);
        // Splices the info dictionary in unchanged, so its hash stays what the peers gave.
        byte[] key = "4:info".getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[head.length + key.length + infoDict.length];
        int at = head.length - 1;
        // "info" sorts after "announce" and "announce-list", so it goes last, before the closing 'e'.
        System.arraycopy(head, 0, out, 0, at);
        System.arraycopy(key, 0, out, at, key.length);
        System.arraycopy(infoDict, 0, out, at + key.length, infoDict.length);
        out[out.length - 1] = 'e';
        return new TorrentInfo(out);
    }

    public static TorrentInfo bdecode(byte[] data) {
        return new TorrentInfo(data);
    }

    public byte[] bencode() {
        return data.clone();
    }

    public FileStorage files() {
        return files;
    }

    public String name() {
        return name;
    }

    public String comment() {
        Object c = root.containsKey("comment.utf-8") ? root.get("comment.utf-8") : root.get("comment");
        return c instanceof byte[] ? new String((byte[]) c, StandardCharsets.UTF_8) : "";
    }

    /** Seconds since the epoch, 0 when the torrent does not say. */
    public long creationDate() {
        Object d = root.get("creation date");
        return d instanceof Long ? (Long) d : 0L;
    }

    public long totalSize() {
        return totalSize;
    }

    public Sha1Hash infoHash() {
        return infoHash;
    }

    /** The piece holding byte {@code offset} of file {@code fileIndex}, and how far into it. */
    public PeerRequest mapFile(int fileIndex, long offset, int size) {
        // For an offset at or past the torrent's end, this still computes a piece and start from
        // the offset, with length 0; libtorrent instead returns the piece just past the last one,
        // with start 0 and length 0.
        long at = files.fileOffset(fileIndex) + offset;
        int piece = (int) (at / pieceLength);
        int start = (int) (at % pieceLength);
        long left = totalSize - at;
        return new PeerRequest(piece, start, (int) Math.max(0, Math.min(size, left)));
    }

    int pieceLength() {
        return pieceLength;
    }

    int numPieces() {
        return pieceHashes.length / 20;
    }

    byte[] infoBytes() {
        return infoBytes.clone();
    }

    List<String> trackerUrls() {
        return trackers;
    }

    private static String text(Map<String, Object> dict, String key) {
        Object v = dict.containsKey(key + ".utf-8") ? dict.get(key + ".utf-8") : dict.get(key);
        if (!(v instanceof byte[])) throw new IllegalArgumentException("not a torrent: no " + key);
        return new String((byte[]) v, StandardCharsets.UTF_8);
    }

    private static long number(Map<String, Object> dict, String key) {
        Object v = dict.get(key);
        if (!(v instanceof Long)) throw new IllegalArgumentException("not a torrent: no " + key);
        return (Long) v;
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readFile(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + file, e);
        }
    }
}
