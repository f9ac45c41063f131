/*
 * Shows one download, taken from the "download_info" argument, as a swipeable set of tab
 * fragments, and adds an options menu for sharing, playing and deleting it. The static current
 * field points at the live instance from onActivityCreated until onDestroy, and the peers and
 * trackers tabs read the download through it. Sharing starts with a stored short link or, failing
 * that, the magnet link, while MagnetLinkTask fetches a short link off the main thread and calls
 * back onShortLinkReady. Between onStart and onStop the pieces view is registered with the service
 * binder, so the hosting activity must implement ClientServiceBinder.ClientServiceListener.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.torlatra.core.common.util.FontUtilsKtKt;
import com.torlatra.torrent.format.FileTypeKtKt;
import com.torlatra.atorrent.utils.PreferenceReader;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.LibTorrent;
import com.torlatra.torrent.R;
import com.torlatra.torrent.adapter.DetailsPagerAdapter;
import com.torlatra.torrent.clientservice.ClientServiceBinder;
import com.torlatra.torrent.presentation.ui.screen.downloadinformation.PiecesSurfaceView;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDetailsFragment extends Fragment implements ShortLinkListener {

    DetailsPagerAdapter tabsAdapter;
    DownloadInfo downloadInfo;

    private ShareActionProvider shareProvider;
    private Intent shareIntent;
    /**
     * Held so onDestroy can release it; a fetch still running after that returns its result to
     * nobody.
     */
    private MagnetLinkTask linkTask;

    View view;

    /**
     * Set in onActivityCreated and cleared in onDestroy; the peers and trackers tabs read the
     * download from here and build nothing while it is null.
     */
    public static DownloadDetailsFragment current;

    @Override
    public void onDestroy() {
        current = null;
        // Clearing the task's listener stops a late result from calling onShortLinkReady on this
        // destroyed fragment.
        if (linkTask != null) {
            linkTask.release();
            linkTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // Without this parcelable downloadInfo stays null and onActivityCreated builds no
            // tabs.
            downloadInfo = getArguments().getParcelable("download_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_details_main_view, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before the tab fragments are added below, so they can find this instance through
        // current.
        current = this;

        Bundle bundle = this.getArguments();
        // A saved tab index wins over the "tab_position" argument, so a recreated screen returns
        // to the tab the user left rather than the one it was opened on.
        if(savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("current_tab");
        } else if (bundle != null && bundle.containsKey("tab_position")) {
            currentTab = bundle.getInt("tab_position");
        }

        if(downloadInfo != null) {
            view = getView();

            String[] titles = {
                    getString(R.string.tab_details),
                    getString(R.string.tab_files),
                    getString(R.string.tab_peers),
                    getString(R.string.tab_trackers),
                    getString(R.string.tab_pieces)
            };

            ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)view.findViewById(R.id.tabStrip);
            tabs.setTypeface(FontUtilsKtKt.getRobotoCondensedRegular(getActivity()), Typeface.NORMAL);

            // A limit of four keeps every one of the four added tab pages alive while swiping, so
            // none of their views is destroyed when the user moves away from it.
            pager.setOffscreenPageLimit(4);
            tabsAdapter = new DetailsPagerAdapter(getChildFragmentManager(),pager, tabs, titles);

            tabsAdapter.addFragment(new DetailsTabFragment());
            tabsAdapter.addFragment(new FilesTabActivity());
            tabsAdapter.addFragment(new PeersTabFragment());
            tabsAdapter.addFragment(new TrackersListFragment());

            // Page 0 is the pager's default, so only a nonzero tab needs moving; false jumps there
            // without a scroll animation.
            if(currentTab != 0) {
                pager.setCurrentItem(currentTab, false);
            }
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        View root = getView();
        if (root != null) {
            ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
            if (pager != null) {
                // Reads the live pager position so the saved index matches the tab shown, even if
                // the user swiped after the screen was restored.
                currentTab = pager.getCurrentItem();
            }
        }
        outState.putInt("current_tab", currentTab);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The pieces view gets the torrent id and is handed to the binder through
            // setPiecesView; onStop passes null to undo this.
            PiecesSurfaceView piecesView = (PiecesSurfaceView) DownloadDetailsFragment.this.getView().findViewById(R.id.pieces_view);
            piecesView.setDownloadInfoId(downloadInfo.getTorrentId());
            ((ClientServiceBinder.ClientServiceListener) getActivity()).getBinder().setPiecesView(piecesView);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onStop() {
        ((ClientServiceBinder.ClientServiceListener) getActivity()).getBinder().setPiecesView(null);
        super.onStop();
    }


    /**
     * Index of the selected tab page; 0 until restored from saved state or the "tab_position"
     * argument, and refreshed in onSaveInstanceState.
     */
    int currentTab = 0;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.details_item_menu_old, menu);

        // The play item stays hidden on SDK 13 and below, and otherwise only appears when at least
        // one enabled file is a video.
        if (Build.VERSION.SDK_INT > 13) {
            if (hasPlayableFile()) {
                MenuItem item = menu.findItem(R.id.play_tvp_item);
                item.setVisible(true);
            }
        }

        MenuItem item = menu.findItem(R.id.share_item);
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shared_download)+downloadInfo);

        // The lookup uses the torrent id as text together with "shortLink"; a non-null result
        // means no fetch is started and linkTask stays null.
        String shortLink = PreferenceReader.getString(MainActivity.getCommonPrefs(getActivity()), String.valueOf(downloadInfo.getTorrentId()), "shortLink");
        if (shortLink != null) {
            // Short link was discovered earlier.
            // Use it to avoid network request.
            String shortLinkSummary = shortLink + "\n"
                    + getString(R.string.shared_download_summary);
            shareIntent.putExtra(Intent.EXTRA_TEXT, downloadInfo.toString() + ": " + shortLinkSummary);
            Log.i("newlink", "shortLink!=null: "+shortLink);
        } else {
            Log.i("newlink", "shortLink==null: ");

            // shortLink not found by downloadId
            // Using magnet link.
            String magnetLink = LibTorrent.instance.GetTorrentMagnet(downloadInfo.getCachedPath());
            String magnetLinkSummary = magnetLink + "\n"
                    + getString(R.string.shared_download_summary);
            shareIntent.putExtra(Intent.EXTRA_TEXT, downloadInfo.toString() + ": " + magnetLinkSummary);
            // Each menu build without a stored link starts a new task; THREAD_POOL_EXECUTOR lets
            // it run alongside other AsyncTasks instead of waiting in the default serial queue.
            linkTask = new MagnetLinkTask(this, magnetLink);
            linkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The intent reaches the provider only after its text is filled in; onShortLinkReady puts
        // the new text and hands the intent over again.
        shareProvider.setShareHistoryFileName("share_history.xml");
        shareProvider.setShareIntent(shareIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to the superclass call, so its result is what gets
        // returned.
        switch (item.getItemId()) {
            case R.id.delete_item:
                showDeleteDialog();
                break;
            case R.id.play_tvp_item:
                openInPlayer();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShortLinkReady(String shortLink) {
        Log.i("newlink", "handler");
        String summary = shortLink + "\n"+getString(R.string.shared_download_summary);
        // Putting EXTRA_TEXT again replaces the magnet text set in onCreateOptionsMenu.
        shareIntent.putExtra(Intent.EXTRA_TEXT, downloadInfo.toString() + ": " + summary);
        shareProvider.setShareIntent(shareIntent);

        // Save shortLink link by download ID.
        FragmentActivity activity = getActivity();
        // The link is passed on only when the host activity exposes a binder, which receives it
        // together with the torrent id.
        if (activity instanceof ClientServiceBinder.ClientServiceListener) {
            ClientServiceBinder.ClientServiceListener listener = (ClientServiceBinder.ClientServiceListener) activity;
            ClientServiceBinder binder = listener.getBinder();
            binder.requestShortLink(downloadInfo.getTorrentId(), shortLink);
        }
    }

    /**
     * Static so it holds no hidden reference to the fragment; the only link back is listener,
     * which release clears.
     */
    private static class MagnetLinkTask extends AsyncTask<Void,Void,String> {
        private ShortLinkListener listener;
        private String magnetLink;

        private MagnetLinkTask(ShortLinkListener listener, String magnetLink) {
            this.listener = listener;
            this.magnetLink = magnetLink;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread, since Android does not allow network calls on the main
            // thread.
            return fetchShortLink(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }

        /**
         * Converts long magnet link to short by mgnet.me.
         */
        protected String fetchShortLink(Void... query) {
            // Reading the field once into a local means a concurrent release cannot turn it null
            // between the check and its use.
            String magnet = magnetLink;
            if (magnet == null) {
                return null;
            } else {
                // Uri.Builder percent-encodes the magnet as the m parameter, so characters such as
                // & and ? inside it do not break the query.
                Uri.Builder builder = new Uri.Builder()
                        .scheme("http").authority("mgnet.me")
                        .appendPath("api").appendPath("create")
                        .appendQueryParameter("m", magnet)
                        .appendQueryParameter("format", "text");
                try {
                    URL url = new URL(builder.toString());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        try {
                            String line;
                            StringBuilder queryBuilder = new StringBuilder();
                            // Lines are joined with no separator, so a single-line reply comes
                            // back as is, minus its line ending.
                            while ((line = in.readLine()) != null) {
                                queryBuilder.append(line);
                            }
                            return queryBuilder.toString();
                        } finally {
                            // The reader is closed before the connection is disconnected, on both
                            // the success and the failure paths.
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any connect or read failure yields null, which deliverResult drops, so the
                    // share text keeps the magnet link.
                    return null;
                }
            }
        }

        protected void deliverResult(String shortLink) {
            super.onPostExecute(shortLink);
            // Nothing is sent after release or when the fetch failed.
            if (listener != null && shortLink != null) {
                listener.onShortLinkReady(shortLink);
            }
        }

        /**
         * Called from onDestroy on the main thread, the same thread that runs onPostExecute, so a
         * result is either delivered before this or not at all.
         */
        public void release() {
            listener = null;
            magnetLink = null;
        }
    }

    /**
     * Scans the file packs in order and stops at the first enabled one whose path is a video file;
     * a missing file stack or no such file gives false.
     */
    private boolean hasPlayableFile() {
        DownloadInfo.FileInfoStack files = downloadInfo.getFileStack();
        if (files != null) {
            for (int i = 0; i < files.getPackCount(); ++i) {
                DownloadInfo.FileInfoPack file = files.getPack(i);
                if (!file.getEnabled()) {
                    continue;
                }
                if (FileTypeKtKt.isVideoFile(file.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openInPlayer() {
        String savePath = downloadInfo.getFullPath();
        File root = new File(savePath);
        // Prefers the full save path and falls back to the cached path only when nothing exists at
        // the full one.
        if (!root.exists()) {
            savePath = downloadInfo.getCachedPath();
        }
        ClientServiceBinder binder = ((ClientServiceBinder.ClientServiceListener) getActivity()).getBinder();
        binder.playDownload(downloadInfo.getTorrentId(), savePath, null);
    }

    void showDeleteDialog() {
        FragmentActivity activity = getActivity();
        // The checkbox starts from the last choice saved under "is_delete_default", which is true
        // on first use.
        MainActivity.DeleteChoice choice = new MainActivity.DeleteChoice(MainActivity.getPrefs(activity).getBoolean("is_delete_default", true));

        // A one-element array so the id can be used inside the anonymous click listener and passed
        // to setDeleteMode, which takes an array.
        final int[] ids = new int[] { downloadInfo.getTorrentId() };
        DownloadInfo info = MainActivity.getListAdapter().getDownload(ids[0]);
        boolean isVideo = false;
        // A download whose destination lies under the app's external files "allfiles" folder is
        // passed to buildDeleteDialog with isVideo true.
        if (info != null && info.getDestinationFolder() != null && info.getDestinationFolder().contains(activity.getExternalFilesDir(null) + File.separator + "allfiles")) {
            isVideo = true;
        }
        AlertDialog.Builder builder = MainActivity.buildDeleteDialog(activity, choice, isVideo);
        final MainActivity.DeleteChoice choiceFinal = choice;
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentActivity activity = getActivity();
                ClientServiceBinder.ClientServiceListener listener = (ClientServiceBinder.ClientServiceListener) activity;
                ClientServiceBinder binder = listener.getBinder();
                // The checkbox maps to 1 when checked and 0 otherwise, e.g. checked gives
                // setDeleteMode(ids, 1).
                int delete = choiceFinal.checked ? 1 : 0;
                binder.setDeleteMode(ids, delete);

                MainActivity activity2 = MainActivity.instance;
                // MainActivity.instance can be null; then only the binder's delete mode and the
                // saved preference are updated.
                if (activity2 != null) {
                    activity2.deleteDownload(ids[0], choiceFinal.checked);
                    activity2.onDownloadDeleted(ids[0]);
                }
                // commit writes the preference synchronously, so the next dialog starts from this
                // choice.
                MainActivity.getPrefs(activity).edit().putBoolean("is_delete_default", choiceFinal.checked).commit();

                // Inside DownloadDetailsActivity the screen is closed with a back press, since the
                // download it showed has been deleted.
                if(activity instanceof DownloadDetailsActivity) {
                    activity.onBackPressed();
                    return;
                }
                return;
            }
        });
        builder.show();
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public DetailsPagerAdapter getTabsAdapter() {
        return tabsAdapter;
    }
}
