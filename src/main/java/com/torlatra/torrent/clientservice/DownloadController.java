/*
 * Ties a details screen to the engine it gets from Koin. connect subscribes to the engine's
 * download list on the main thread, keeps the entry whose hash, cast to int, equals this screen's
 * id, converts it, and shows it on the header and, through publish, on the registered tabs.
 * disconnect disposes the subscription and drops the engine; after that, messages, deletes and
 * direct engine commands do nothing, so connect must run first. Commands go through the main
 * screen's client whenever it exists.
 */
package com.torlatra.torrent.clientservice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.ClientService.InvisibleActivity;
import com.torlatra.torrent.R;
import com.torlatra.torrent.add.TorrentManager;
import com.torlatra.torrent.download.model.DownloadFile;
import com.torlatra.torrent.screen.downloaddetails.DownloadDetailsActivity;
import com.torlatra.torrent.screen.main.MainActivity;

import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The details screen's link to the program's engine (TorrentManager) for its one download: while
 * connected it shows the engine's state of the download on the screen's parts, and passes the
 * screen's commands on (4 pauses, 5 resumes; message 16 selects a file, 21 sets sequential, 22
 * queued file order).
 */
public class DownloadController extends ClientServiceBinder {
    private final DownloadDetailsActivity activity;
    private final int id;
    private TorrentManager engine;
    private Disposable updates;

    public DownloadController(DownloadDetailsActivity activity, DownloadInfo downloadInfo) {
        this.activity = activity;
        // Only the id is kept from the given info; the screen shows nothing new until the first
        // engine update after connect.
        this.id = downloadInfo.getTorrentId();
    }

    @Override
    public void connect() {
        engine = KoinJavaComponent.get(TorrentManager.class);
        // Each emission is the whole download list, so the matching entry is shown again on every
        // change to any download.
        updates = engine.observeTorrents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloads -> {
                    for (com.torlatra.torrent.download.model.DownloadInfo download : downloads) {
                        // The match is the hash cast to int, compared with the number getTorrentId
                        // gave at construction.
                        if ((int) download.getTorrentHash() == id) {
                            show(download);
                        }
                    }
                });
    }

    @Override
    public void disconnect() {
        // The check lets disconnect run before connect, or twice, without failing.
        if (updates != null)
            updates.dispose();
        updates = null;
        engine = null;
    }

    private void show(com.torlatra.torrent.download.model.DownloadInfo download) {
        DownloadInfo info = TorrentServiceClient.toDownloadInfo(download);
        ArrayList<Boolean> pieces = new ArrayList<Boolean>();
        // The pieces of all files are joined in file order into one array; for example, files with
        // 3 and 2 pieces give 5 flags, the first 3 from the first file.
        for (DownloadFile file : download.getFiles())
            pieces.addAll(file.getPiecesForFile());
        boolean[] flags = new boolean[pieces.size()];
        for (int i = 0; i < flags.length; i++)
            flags[i] = pieces.get(i);
        info.setPieces(flags);
        if (headerView != null) {
            // The header's tag must be a HeaderViews, or this cast throws.
            DownloadDetailsActivity.HeaderViews header = (DownloadDetailsActivity.HeaderViews) headerView.getTag();
            header.nameView.setText(info.toString());
            header.progressBar.setProgress(info.getPercent());
            header.timeView.setText(info.getEtaText(activity));
            // A paused download shows the play icon and a running one the pause icon.
            header.stateImage.setImageResource(info.getPaused() ? R.drawable.ic_menu_single_play : R.drawable.ic_menu_single_pause);
        }
        publish(info, download.getDownloadSpeed(), download.getUploadSpeed());
    }

    @Override
    public void sendMessage(Message message) {
        if (engine == null)
            return;
        // For 16, arg2 is one file index wrapped in a one-item list, and the bundle's "selected"
        // flag goes with it; any other what value is ignored.
        if (message.what == 16)
            engine.setFilesSelected(message.arg1, Collections.singletonList(message.arg2), message.getData().getBoolean("selected"));
        else if (message.what == 21)
            engine.setSequentialDownload(message.arg1, message.getData().getBoolean("sequential"));
        else if (message.what == 22)
            engine.setQueueDownload(message.arg1, message.getData().getBoolean("queue_download"));
    }

    @Override
    public void sendCommand(int command, int[] ids) {
        // While the main screen and its client are alive, commands go through that client and this
        // engine is not called; otherwise ids are widened to Long, and only 4 and 5 do anything.
        if (MainActivity.instance != null && MainActivity.instance.clientService != null)
            MainActivity.instance.clientService.sendCommand(command, ids);
        else if (engine != null) {
            ArrayList<Long> engineIds = new ArrayList<Long>();
            for (int id : ids)
                engineIds.add((long) id);
            if (command == 4)
                engine.onTorrentPaused(engineIds);
            else if (command == 5)
                engine.onTorrentResumed(engineIds);
        }
    }

    /**
     * Mode 1 deletes the files with the downloads.
     */
    @Override
    public void deleteDownloads(int[] ids, int mode) {
        if (engine == null)
            return;
        ArrayList<Long> engineIds = new ArrayList<Long>();
        for (int id : ids)
            engineIds.add((long) id);
        // Any mode other than 1 passes false to onTorrentDeleted.
        engine.onTorrentDeleted(engineIds, mode == 1);
    }

    @Override
    public void setDeleteMode(int[] ids, int mode) {
        // This takes the same path as deleteDownloads, so the downloads are deleted at once, with
        // mode read the same way.
        deleteDownloads(ids, mode);
    }

    /**
     * Keeps the download's short magnet link, which the share menu then offers at once.
     */
    @Override
    public void requestShortLink(int id, String shortLink) {
        // Stored in the common preferences under the id followed by "_shortLink"; for example, id
        // 7 uses the key 7_shortLink.
        MainActivity.getCommonPrefs(activity).edit().putString(id + "_shortLink", shortLink).apply();
    }

    /**
     * Opens the download in the TVP player; without the player, the prompt to install it.
     */
    @Override
    public void playDownload(int id, String path, String mimeType) {
        Intent play = new Intent(Intent.ACTION_VIEW);
        play.setPackage("com.torlatra.tvp");
        play.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path)),
                mimeType != null ? mimeType : "video/*");
        play.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(play);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught here; any other failure to start the player
            // is thrown on.
            activity.startActivity(new Intent(activity, InvisibleActivity.class));
        }
    }
}
