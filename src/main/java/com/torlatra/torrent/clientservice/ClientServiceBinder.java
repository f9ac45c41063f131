/*
 * Keeps the details screen's header view and tabs, which a subclass feeds, and declares the engine
 * calls that screen makes. Each part is set through its setter and can be set back to null; a null
 * field is simply skipped. A subclass fetches a download's state and passes it to publish, which
 * updates every part that is set in one pass on the caller's thread.
 */
package com.torlatra.torrent.clientservice;

import android.os.Message;
import android.view.View;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.presentation.ui.screen.downloadinformation.PiecesSurfaceView;
import com.torlatra.torrent.screen.downloaddetails.DetailsTabFragment;
import com.torlatra.torrent.screen.downloaddetails.FilesTabActivity;
import com.torlatra.torrent.screen.downloaddetails.PeersTabFragment;
import com.torlatra.torrent.screen.downloaddetails.TrackersListFragment;

import java.util.ArrayList;

/**
 * The details screen's parts that show one download (header, details, files, peers, trackers and
 * pieces), each registered while it is started, and what they ask of the engine.
 */
public abstract class ClientServiceBinder {

    /**
     * The activity that holds the binder; getBinder is the same binder under the name the tabs
     * use.
     */
    public interface ClientServiceListener {
        ClientServiceBinder getClientService();

        default ClientServiceBinder getBinder() {
            return getClientService();
        }
    }

    /**
     * DownloadController reads this view's tag as DownloadDetailsActivity.HeaderViews, so the view
     * must carry that tag before updates arrive.
     */
    protected View headerView;
    protected DetailsTabFragment detailsFragment;
    protected FilesTabActivity filesTab;
    protected PeersTabFragment peersTab;
    protected TrackersListFragment trackersTab;
    protected PiecesSurfaceView piecesView;

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setDetailsFragment(DetailsTabFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    public void setFilesTab(FilesTabActivity filesTab) {
        this.filesTab = filesTab;
    }

    public void setPeersTab(PeersTabFragment peersTab) {
        this.peersTab = peersTab;
    }

    public void setTrackersTab(TrackersListFragment trackersTab) {
        this.trackersTab = trackersTab;
    }

    public void setPiecesView(PiecesSurfaceView piecesView) {
        this.piecesView = piecesView;
    }

    /**
     * Shows a fresh state of the download on every registered part.
     */
    protected void publish(DownloadInfo info, long downloadSpeed, long uploadSpeed) {
        // The details tab is updated only while its view exists; before its view is created, or
        // after it is destroyed, both updates are skipped for that round.
        if (detailsFragment != null && detailsFragment.getView() != null) {
            detailsFragment.updateFromInfo(info);
            detailsFragment.updateSpeeds(downloadSpeed, uploadSpeed);
        }
        // Files, peers and trackers get the whole info on each update, with no check on their
        // views.
        if (filesTab != null)
            filesTab.onInfoUpdated(info);
        if (peersTab != null)
            peersTab.updatePeers(info);
        if (trackersTab != null)
            trackersTab.updateTrackers(info);
        // The boolean array is copied in order into a list of Boolean, one entry per piece, for
        // updatePieces; when the piece array is null, the pieces view keeps what it showed before.
        if (piecesView != null && info.getPieces() != null) {
            ArrayList<Boolean> pieces = new ArrayList<Boolean>();
            for (boolean piece : info.getPieces())
                pieces.add(piece);
            piecesView.updatePieces(pieces);
        }
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract void sendMessage(Message message);

    /**
     * ids are the downloads the command applies to; what each command number means is up to the
     * subclass.
     */
    public abstract void sendCommand(int command, int[] ids);

    public abstract void deleteDownloads(int[] ids, int mode);

    public abstract void setDeleteMode(int[] ids, int mode);

    public abstract void requestShortLink(int id, String shortLink);

    public abstract void playDownload(int id, String path, String mimeType);
}
