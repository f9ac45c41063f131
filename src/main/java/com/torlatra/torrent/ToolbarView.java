package com.torlatra.torrent;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.torlatra.bitTorrent.DownloadInfo;

/**
 * The toolbar of the oldest download lists, over a list's adapter: start, stop and play/pause for
 * the checked downloads (or, in single mode, the one whose tabs are open), and a menu row with the
 * delete option. The play/pause button starts (tag 1) while one of them is paused, else pauses
 * (tag 0).
 */
class ToolbarView {
	final View view;
	final DownloadInfoAdapter adapter;

	ToolbarView(View view, DownloadInfoAdapter adapter, Activity activity) {
		this.view = view;
		this.adapter = adapter;
		view.findViewById(R.id.start).setOnClickListener(new StartClickListener(this));
		view.findViewById(R.id.stop).setOnClickListener(new StopClickListener(this));
		view.findViewById(R.id.playPause).setOnClickListener(new PlayPauseClickListener(this));
		view.findViewById(R.id.delete).setOnClickListener(new ConfirmOptionClickListener(this));
		View menu = view.findViewById(R.id.tool_bar_menu);
		view.findViewById(R.id.more).setOnClickListener(v -> menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
		updateButtons();
	}

	void updateButtons() {
		int[] ids = MainView.mainActivity != null && MainView.mainActivity.singleMode
				? new int[] { MainView.mainActivity.getDescriptor().torrentId } : adapter.getCheckedIds();
		boolean anyPaused = false;
		for (int id : ids) {
			DownloadInfo info = adapter.getById(id);
			anyPaused |= info != null && info.getPaused();
		}
		ImageView playPause = (ImageView) view.findViewById(R.id.playPause);
		playPause.setTag(anyPaused ? 1 : 0);
		playPause.setImageResource(anyPaused ? R.drawable.play : R.drawable.pause);
		for (int button : new int[] { R.id.start, R.id.stop, R.id.playPause, R.id.delete }) {
			view.findViewById(button).setEnabled(ids.length > 0);
		}
	}

	void dismissMenu() {
		view.findViewById(R.id.tool_bar_menu).setVisibility(View.GONE);
	}
}
