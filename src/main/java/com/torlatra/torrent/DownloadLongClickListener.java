package com.torlatra.torrent;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.torlatra.atorrent.utils.PreferenceReader;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.LibTorrent;

/**
 * A long click on a row checks or unchecks its download for the toolbar; a download that becomes
 * checked gets its short magnet link asked for, unless the settings already hold one.
 */
class DownloadLongClickListener implements AdapterView.OnItemLongClickListener {
	private final DownloadInfoAdapter adapter;
	private final SharedPreferences preferences;

	DownloadLongClickListener(DownloadInfoAdapter adapter, SharedPreferences preferences) {
		this.adapter = adapter;
		this.preferences = preferences;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DownloadInfo info = (DownloadInfo) adapter.getItem(position);
		info.setSelected(!info.isSelected());
		adapter.refreshView(info);
		if (info.isSelected() && PreferenceReader.getString(preferences, String.valueOf(info.getTorrentId()), "shortLink") == null) {
			MainView.requestShortLink(info.getTorrentId(), LibTorrent.instance.GetTorrentMagnet(info.getUri()), MainView.instance.shortLinkHandler);
		}
		MainView.instance.onCheckedChanged();
		MainView.instance.updateActionButtons();
		return true;
	}
}
