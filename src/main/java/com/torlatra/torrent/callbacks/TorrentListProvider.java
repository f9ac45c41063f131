package com.torlatra.torrent.callbacks;

import java.util.List;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

public interface TorrentListProvider {
	/**
	 * Returns a stream which emits the list of storages.
	 */
	@NotNull
	Observable<List<FileSystemModel>> observeTorrents();
}
