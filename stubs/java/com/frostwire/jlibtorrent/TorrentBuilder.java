// Stands in for jlibtorrent's TorrentBuilder (com.frostwire.jlibtorrent.TorrentBuilder).
package com.frostwire.jlibtorrent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Makes a .torrent from a file or a folder: SHA-1 piece hashes, trackers, http seeds, comment. */
public final class TorrentBuilder {
    private File path;
    private int pieceSize;
    private String comment = "";
    private final List<String> httpSeeds = new ArrayList<>();
    private final List<String> trackers = new ArrayList<>();

    public TorrentBuilder path(File value) {
        path = value;
        return this;
    }

    /** 0 picks a size from the content (about 1500 pieces, from 16 KiB to 4 MiB). */
    public TorrentBuilder pieceSize(int value) {
        pieceSize = value;
        return this;
    }

    public TorrentBuilder comment(String value) {
        comment = value == null ? "" : value;
        return this;
    }

    public TorrentBuilder addHttpSeed(String url) {
        if (url != null && !url.isEmpty()) httpSeeds.add(url);
        return this;
    }

    public TorrentBuilder addTracker(String url) {
        if (url != null && !url.isEmpty()) trackers.add(url);
        return this;
    }

    public Result generate() throws IOException {
        if (path == null || !path.exists()) throw new IOException("no such file or folder: " + path);
        List<File> files = new ArrayList<>();
        collect(path, files);
        if (files.isEmpty()) throw new IOException("nothing to put in a torrent under " + path);
        long total = 0;
        for (File f : files) total += f.length();
        int size = pieceSize > 0 ? pieceSize : autoPieceSize(total);
        if (Integer.bitCount(size) != 1 || size < 16 * 1024) throw new IOException("piece size must be a power of two of at least 16 KiB");

        Map<String, Object> info = new TreeMap<>();
        info.put("name", path.getName());
        info.put("piece length", (long) size);
        info.put("pieces", hashPieces(files, size, total));
        if (path.isDirectory()) {
            List<Object> list = new ArrayList<>();
            String base = path.getAbsolutePath();
            for (File f : files) {
                Map<String, Object> entry = new TreeMap<>();
                entry.put("length", f.length());
                List<Object> parts = new ArrayList<>(Arrays.asList(f.getAbsolutePath().substring(base.length() + 1).split("/")));
                entry.put("path", parts);
                list.add(entry);
            }
            info.put("files", list);
        } else {
            info.put("length", path.length());
        }

        Map<String, Object> torrent = new TreeMap<>();
        torrent.put("info", info);
        if (!trackers.isEmpty()) {
            torrent.put("announce", trackers.get(0));
            List<Object> tiers = new ArrayList<>();
            // Each tracker gets a tier of its own in this stub, unlike jlibtorrent, where
            // addTracker(url) puts every tracker in tier 0, so libtorrent writes them all into one
            // announce-list tier.
            for (String t : trackers) tiers.add(Collections.singletonList(t));
            torrent.put("announce-list", tiers);
        }
        if (!httpSeeds.isEmpty()) torrent.put("httpseeds", new ArrayList<Object>(httpSeeds));
        if (!comment.isEmpty()) torrent.put("comment", comment);
        torrent.put("created by", "libtorrent");
        torrent.put("creation date", System.currentTimeMillis() / 1000);
        return new Result(new Entry(torrent), size, (int) ((total + size - 1) / size));
    }

    /** Files under a folder in path order, hidden ones included, as libtorrent lists them. */
    private static void collect(File file, List<File> out) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return;
            Arrays.sort(children, (a, b) -> a.getName().compareTo(b.getName()));
            for (File child : children) collect(child, out);
        } else if (file.isFile()) {
            out.add(file);
        }
    }

    private static int autoPieceSize(long total) {
        int size = 16 * 1024;
        while (size < 4 * 1024 * 1024 && total / size > 1500) size *= 2;
        return size;
    }

    private static byte[] hashPieces(List<File> files, int size, long total) throws IOException {
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        int count = (int) ((total + size - 1) / size);
        byte[] out = new byte[count * 20];
        byte[] buffer = new byte[size];
        int filled = 0;
        int piece = 0;
        for (File f : files) {
            try (InputStream in = Files.newInputStream(f.toPath())) {
                int n;
                while ((n = in.read(buffer, filled, size - filled)) > 0) {
                    filled += n;
                    if (filled == size) {
                        sha1.update(buffer, 0, size);
                        System.arraycopy(sha1.digest(), 0, out, 20 * piece++, 20);
                        filled = 0;
                    }
                }
            }
        }
        if (filled > 0) {
            sha1.update(buffer, 0, filled);
            System.arraycopy(sha1.digest(), 0, out, 20 * piece++, 20);
        }
        if (piece != count) throw new IOException("files changed while they were hashed");
        return out;
    }

    /** What generate() made. */
    public static final class Result {
        private final Entry entry;
        private final int pieceLength;
        private final int numPieces;

        Result(Entry entry, int pieceLength, int numPieces) {
            this.entry = entry;
            this.pieceLength = pieceLength;
            this.numPieces = numPieces;
        }

        /** The whole .torrent; entry().bencode() gives its bytes. */
        public Entry entry() {
            return entry;
        }
    }
}
