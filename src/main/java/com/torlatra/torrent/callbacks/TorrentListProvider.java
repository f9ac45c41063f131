package com.torlatra.torrent.callbacks;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TorrentListProvider {
	/**
	 * Returns a stream which emits the VideoSource list.
	 */
	@NotNull
	g.b.e_2<List<VideoSource>> observeTorrents();
}
