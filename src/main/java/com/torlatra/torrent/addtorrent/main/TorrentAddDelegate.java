package com.torlatra.torrent.addtorrent.main;

import com.torlatra.torrent.add.AddTorrentResult;
import com.torlatra.torrent.download.model.DownloadFile;
import com.torlatra.torrent.download.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TorrentAddDelegate {
	/**
	 * Declared to throw IOException, so callers must handle a failed add.
	 */
	void addTorrentFile(
			@NotNull final File contents,
			final int index,
			@NotNull final String fileName,
			@NotNull final String hash,
			@NotNull String tag
	) throws IOException;

	void createTorrent(
			@NotNull String tag,
			@NotNull String path,
			boolean paused,
			boolean sequentialDownload,
			@NotNull List<DownloadFile> files,
			boolean createZipArchive
	);

	/**
	 * Default-argument bridge for createTorrent: bit 0x20 of mask selects
	 * the default createZipArchive value (false).
	 */
	final class DefaultImpls {
		/**
		 * Only bit 0x20 is checked; every other argument is passed through as given. For example,
		 * mask 0x20 with createZipArchive true still passes false.
		 */
		public static void createTorrent$default(
				TorrentAddDelegate delegate,
				String tag,
				String path,
				boolean paused,
				boolean sequentialDownload,
				List files,
				boolean createZipArchive,
				int mask,
				Object handler
		) {
			// Any non-null handler throws before the delegate is called.
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createTorrent");
			}
			delegate.createTorrent(tag, path, paused, sequentialDownload, files, (mask & 0x20) != 0 ? false : createZipArchive);
		}
	}

	@NotNull
	g.b.r.a<List<DownloadInfo>> observeCreatedTorrents();

	/**
	 * Declared non-null, so the result is always one of the three AddTorrentResult values.
	 */
	@NotNull
	AddTorrentResult addTorrentFromUrl(@NotNull String tag, @NotNull String link);
}
