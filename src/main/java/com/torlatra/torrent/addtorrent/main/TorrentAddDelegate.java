package com.torlatra.torrent.addtorrent.main;

import com.torlatra.torrent.add.AddTorrentResult;
import com.torlatra.torrent.download.model.DownloadFile;
import com.torlatra.torrent.download.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;

public interface TorrentAddDelegate {
	/**
	 * Declared to throw IOException, so callers must handle a failed add.
	 */
	void addTorrentFile(
			@NotNull final File files,
			final int pieceLength,
			@NotNull final String httpSeed,
			@NotNull final String trackers,
			@NotNull String comment
	) throws IOException;

	void createTorrent(
			@NotNull String destinationFolder,
			@NotNull String createdTorrentUri,
			boolean isSequential,
			boolean isQueue,
			@NotNull List<DownloadFile> files,
			boolean fromUrl
	);

	/**
	 * Default-argument bridge for createTorrent: bit 0x20 of mask selects
	 * the default fromUrl value (false).
	 */
	final class DefaultImpls {
		/**
		 * Only bit 0x20 is checked; every other argument is passed through as given. For example,
		 * mask 0x20 with fromUrl true still passes false.
		 */
		public static void createTorrent$default(
				TorrentAddDelegate delegate,
				String destinationFolder,
				String createdTorrentUri,
				boolean isSequential,
				boolean isQueue,
				List files,
				boolean fromUrl,
				int mask,
				Object handler
		) {
			// Any non-null handler throws before the delegate is called.
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createTorrent");
			}
			delegate.createTorrent(destinationFolder, createdTorrentUri, isSequential, isQueue, files, (mask & 0x20) != 0 ? false : fromUrl);
		}
	}

	@NotNull
	BehaviorSubject<List<DownloadInfo>> observeCreatedTorrents();

	/**
	 * Declared non-null, so the result is always one of the three AddTorrentResult values.
	 */
	@NotNull
	AddTorrentResult addTorrentFromUrl(@NotNull String torrentUri, @NotNull String destinationFolder);
}
