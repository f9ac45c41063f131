/*
 * Turns a .torrent stream into the program's TorrentMeta. The public constructor buffers the whole
 * stream, and jlibtorrent's TorrentInfo.bdecode parses it. The private constructor then maps the
 * result into the superclass's file list, creation date, comment and info hash. Parse failures
 * surface as TorrentParseException, while read errors from the stream pass through as IOException.
 */
package com.torlatra.bitTorrent.metadata;

import com.frostwire.jlibtorrent.FileStorage;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.torlatra.atorrent.utils.InfoHashCodec;
import com.torlatra.bitTorrent.MetaInfo.MetaFileEntry;
import com.torlatra.bitTorrent.MetaInfo.MetaFileList;
import com.torlatra.bitTorrent.MetaInfo.TorrentMeta;
import com.torlatra.bitTorrent.exception.TorrentParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * What a .torrent read from a stream tells, parsed by the program's torrent library.
 */
public class TorrentMetadata extends TorrentMeta {

    /**
     * Reads the whole stream; torrentFile, when known, names the file in the error.
     */
    public TorrentMetadata(File torrentFile, InputStream in) throws TorrentParseException, IOException {
        this(parse(torrentFile, in));
    }

    private TorrentMetadata(TorrentInfo info) {
        // creationDate is in seconds, so it is multiplied by 1000 for Date, and a value of zero or
        // less gives a null date. The info hash passes through hex text on its way to bytes.
        super(files(info), info.creationDate() > 0 ? new Date(info.creationDate() * 1000L) : null, info.comment(),
                InfoHashCodec.fromHexString(info.infoHash().toHex()));
    }

    private static TorrentInfo parse(File torrentFile, InputStream in) throws TorrentParseException, IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        // Reads until read returns zero or -1; the stream is left open.
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            data.write(buffer, 0, read);
        }
        try {
            return TorrentInfo.bdecode(data.toByteArray());
        } catch (RuntimeException e) {
            throw new TorrentParseException("Not a torrent: " + (torrentFile != null ? torrentFile : "stream"), e);
        }
    }

    private static MetaFileList files(TorrentInfo info) {
        FileStorage storage = info.files();
        MetaFileEntry[] entries = new MetaFileEntry[storage.numFiles()];
        for (int i = 0; i < entries.length; i++) {
            // Each entry gets true as its third argument. Paths and sizes follow the file
            // storage's order, so index i here is file i of the torrent.
            entries[i] = new MetaFileEntry(storage.filePath(i), storage.fileSize(i), true);
        }
        return new MetaFileList(info.name(), entries);
    }

}
