package com.torlatra.torrent.clientservice;

import android.app.Activity;
import android.os.Message;

import com.torlatra.torrent.add.TorrentManager;

import org.koin.java.KoinJavaComponent;

/**
 * The settings screen's link to the engine: each option code is handed to the program's
 * TorrentManager, which the settings screens of the program also drive. The preferences are
 * saved by the screen first; options the engine reads from them (ports, UPnP, NAT-PMP, LSD,
 * completion notice, shutdown) need no call.
 */
public class ClientService2 {
	private TorrentManager engine;

	public ClientService2(Activity activity) {
	}

	public void connect() {
		engine = KoinJavaComponent.get(TorrentManager.class);
	}

	public void disconnect() {
		engine = null;
	}

	public void setBooleanOption(int option, boolean value) {
		if (engine == null)
			return;
		switch (option) {
		case 1:
			engine.setEnabled(value);
			break;
		case 6:
			engine.setHidden(value);
			break;
		}
	}

	public void setIntOption(int option, int value) {
		if (engine == null)
			return;
		switch (option) {
		case 9:
			engine.setConnectionsLimit(value);
			break;
		case 13:
			engine.setDownloadLimit(value);
			break;
		case 14:
			engine.setUploadLimit(value);
			break;
		case 27:
			engine.setMaxDownloads(value);
			break;
		}
	}

	/**
	 * Message 6 carries the settings that come as text: 19 the language, 20 the lowest battery
	 * level.
	 */
	public void sendMessage(Message msg) {
		if (engine == null || msg.what != 6)
			return;
		if (msg.arg1 == 19) {
			engine.setTitle(msg.getData().getString("language"));
		} else if (msg.arg1 == 20) {
			engine.setProgress(Integer.parseInt(msg.getData().getString("min_battery_level")));
		}
	}
}
