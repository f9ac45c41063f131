/*
 * An Android screen where the user reviews a download before it is added. onCreate builds a
 * DownloadInfo from the incoming URI (magnet link, remote URL or local file) or from an "id"
 * extra, parses torrent data where there is some, and shows either an error text or the summary.
 * showSummary redraws either an "already in list" view or the destination, space and file
 * selection controls, and is called again after each client callback or sub-activity result.
 * finishWithResult ends the screen: it starts or cancels the download through the ClientConnection
 * and returns a "proceed" flag to the caller.
 */
package com.torlatra.torrent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.torlatra.atorrent.utils.FileUtils;
import com.torlatra.atorrent.utils.InfoHashCodec;
import com.torlatra.atorrent.utils.MagnetLink;
import com.torlatra.atorrent.utils.PreferenceReader;
import com.torlatra.torrent.format.SizeFormatter;
import com.torlatra.torrent.screen.main.MainActivity;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.DownloadInfo.FileInfoStack;
import com.torlatra.bitTorrent.LibTorrent;
import com.torlatra.bitTorrent.metadata.TorrentMetadata;
import com.torlatra.bitTorrent.exception.TorrentParseException;
import com.torlatra.torrent.ClientService.ClientCallback;
import com.torlatra.torrent.ClientService.ClientConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AddDownloadView extends Activity implements ClientCallback, DownloadStateListener {
    DownloadInfo downloadInfo;
    ClientConnection clientService;
    /**
     * Set once metainfo arrives from the client; while it is still true, onDestroy treats leaving
     * the screen as a cancel.
     */
    boolean pendingAdd = false;
    long freeSpace;

    /**
     * Request code for the folder picker, kept apart from code 1, which onActivityResult uses for
     * the file list.
     */
    public static int destinationRequest = 400;
    /**
     * Null until loaded from preferences; showSummary fills in FileUtils' default directory when
     * none is saved, and a folder the user picks is stored back.
     */
    String defaultPath = null;
    Handler handler = new Handler();
    private boolean changed = false;
    /**
     * Null until a selection exists; while it is null, sizes and file lists come from
     * downloadInfo.
     */
    FileInfoStack selectedFiles = null;
    private boolean alreadyExists = false;

    @Override
    protected void onDestroy() {
        // Metainfo arrived but the user never confirmed, so the client is told to cancel.
        if(pendingAdd)
            finishWithResult(false);
        if(clientService != null)
            clientService.disconnect();

        super.onDestroy();
    }

    /**
     * Compares the hex form of the hash with the saved "hash" string of every stored download id.
     * The loop does not stop at the first match; any match gives true, and an empty id list gives
     * false.
     */
    boolean isDuplicate(byte[] hashCode) {
        boolean found = false;

        SharedPreferences preferences = MainActivity.getCommonPrefs(this);
        String[] downloads = PreferenceReader.getIds(preferences);

        for(String download : downloads) {
            String savedHash = PreferenceReader.getString(preferences, download, "hash");

            if(savedHash != null && InfoHashCodec.toHexString(hashCode).equals(savedHash))
                found = true;
        }
        return found;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //load default path
        SharedPreferences preferences = MainActivity.getCommonPrefs(this);
        // May stay null when no folder has been saved yet.
        defaultPath = preferences.getString("defaultPath", null);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        //trying to parse incoming torrent file or load last state
        String error = "", details = "";
        InputStream stream = null;
        TorrentMetadata torrent = null;

        boolean parsed = false;
        if(uri != null) {
            // The String constructor throws IllegalArgumentException on unusable input;
            // downloadInfo then stays null and the error text depends on whether the string looks
            // like a magnet link.
            try {
                downloadInfo = new DownloadInfo(uri.toString());
            } catch(IllegalArgumentException e) {
                error = MagnetLink.isMagnetLink(uri.toString()) ? "Incorrect magnet link" : "Unknown error";
                details = e.getMessage();

                e.printStackTrace();
            }
        } else {
            // Without a URI an existing download is reopened by id, with -1 when the extra is
            // absent.
            int id = intent.getIntExtra("id", -1);
            downloadInfo = new DownloadInfo(id);
        }

        if(error.length() == 0 && uri != null) {
            String scheme = uri.getScheme();
            // A non-empty scheme other than "file" (e.g. "http") is fetched over the network
            // unless it is a magnet, which has no stream and gets its data later from the client.
            // A "file" scheme or no scheme (e.g. a bare "/sdcard/a.torrent") opens the path
            // locally.
            if(scheme != null && !scheme.equals("file") && scheme.length() != 0) {
                if(!downloadInfo.isMagnet()) {

                    try {
                        URL url = new URL(uri.toString());
                        URLConnection connection = url.openConnection();
                        // Only the connect step is limited to 5 s; reading has no timeout set
                        // here.
                        connection.setConnectTimeout(5000);
                        stream = connection.getInputStream();
                    } catch(MalformedURLException e) {
                        details = e.getMessage();
                        e.printStackTrace();
                        error = "URL is malformed";
                    } catch(IOException e) {
                        error = "I/O error";
                        details = e.getMessage();
                        e.printStackTrace();
                    }
                }
            } else {
                File file = new File(uri.getPath());
                try {
                    stream = new FileInputStream(file);
                } catch(FileNotFoundException e) {
                    details = e.getMessage();
                    e.printStackTrace();
                    error = "File not found";
                }
            }

            if(!downloadInfo.isMagnet() && stream != null) {
                try {
                    // Parsing replaces the URI-only DownloadInfo with one built from the metadata;
                    // the stream is closed on success and on each failure path.
                    torrent = new TorrentMetadata(null, stream);
                    stream.close();

                    parsed = torrent != null;
                    if(parsed && torrent != null) {
                        downloadInfo = new DownloadInfo(torrent, uri.toString());
                        parsed = downloadInfo != null;
                    }
                } catch(TorrentParseException e) {
                    try {
                        stream.close();
                    } catch(IOException ignored) {
                    }
                    error = "Torrent is damaged or malformed";
                    details = "Invalid BitTorrent format. " + e.toString();

                    e.printStackTrace();
                } catch(IOException e) {
                    try {
                        stream.close();
                    } catch(IOException ignored) {
                    }
                    error = "I/O error: ";
                    details = e.getMessage();

                    e.printStackTrace();
                }
            }
        }
        //showing error, if each of parse stages are failed
        if((!parsed && uri != null && (downloadInfo == null || !(downloadInfo.isMagnet()))) || error.length() != 0) {
            TextView textView = new TextView(this);

            textView.setText(getString(R.string.unable_to_open_uri, uri, error, details));
            textView.setFocusable(true);
            // Marks the view with the URI string as its error text.
            textView.setError(uri.toString());
            setContentView(textView);

            textView.setPadding(8, 8, 8, 8);
        } else {
            // Connecting registers this activity as the client callback, so metainfo, progress and
            // errors arrive through the methods further down.
            clientService = new ClientConnection(getApplicationContext(), this);

            // Opening by id always counts as existing; otherwise the info hash comes from the
            // magnet link, or from the parsed torrent, which is non-null here for non-magnets.
            boolean downloadExists = uri == null || isDuplicate(downloadInfo.isMagnet() ? downloadInfo.getMagnetLink().getInfoHash() : torrent.getInfoHash());
            showSummary(downloadExists);
        }
    }

    /**
     * Rebinds every view and listener on each call; downloadExists selects the "open details"
     * layout rather than destination selection.
     */
    private void showSummary(boolean downloadExists) {
        setContentView(R.layout.download_summary);

        ((TextView) findViewById(R.id.download_name)).setText(downloadInfo.toString());

        ((TextView) findViewById(R.id.creation_date)).setText(downloadInfo.getCreationDate());
        if(downloadInfo.getComment() != null && downloadInfo.getComment().length() > 0)
            ((TextView) findViewById(R.id.comment)).setText(downloadInfo.getComment());
        else {
            ((TextView) findViewById(R.id.comment)).setVisibility(View.GONE);
        }

        // Example: with a selection enabling 300 MB of a 1 GB torrent, 300 MB is compared with
        // free space instead of 1 GB.
        final long requiredSize = selectedFiles == null ? downloadInfo.getTotalSize() : selectedFiles.getEnabledBytes();

        View panel = findViewById(R.id.destinationPanel);
        // Complete or already listed downloads cannot be added again, so the main button opens
        // their details instead.
        if(downloadInfo.isComplete() || downloadExists) {
            setTitle(getString(R.string.app_name) + getString(R.string.already_in_list));

            findViewById(R.id.destinationPanel).setVisibility(View.GONE);
            panel.setVisibility(View.GONE);
            final Button download = (Button) findViewById(R.id.download);
            findViewById(R.id.tool_bar).setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
            download.setText(getString(R.string.open_details));

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the main view with the complete (2) or active (1) tab, then finds
                    // the row for this download in that list and clicks it so its details open;
                    // each lookup that finds nothing skips the rest.
                    if(MainView.instance != null) {
                        boolean isComplete = downloadInfo.isComplete();
                        Intent intent = new Intent();
                        intent.putExtra("proceed", true);
                        intent.putExtra("show_tab", isComplete ? 2 : 1);

                        setResult(MainView.addDownloadResultCode, intent);
                        finish();

                        DownloadInfoAdapter adapter = MainView.instance.findAdapter(downloadInfo);
                        if(adapter != null) {
                            Activity listView = downloadInfo.isComplete() ? CompleteListActivity.instance : DownloadsListActivity.instance;
                            if(listView != null) {
                                ListView list = (ListView) listView.findViewById(R.id.downloads_list);

                                View view1 = adapter.findViewFor(downloadInfo);
                                if(view1 != null) {
                                    int position = list.getPositionForView(view1);
                                    list.performItemClick(view1, position, 0);
                                }
                            }
                        }
                    }
                }
            });

            ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(false);
                }
            });

            TextView freeSpaceValue = (TextView) findViewById(R.id.free_space);
            freeSpaceValue.setVisibility(View.GONE);
        } else {
            //showing destination selection
            setTitle(getString(R.string.app_name) + " - " + getString(R.string.adding_download) + "                                         ");
            findViewById(R.id.destinationPanel).setVisibility(View.VISIBLE);
            findViewById(R.id.tool_bar).setVisibility(View.VISIBLE);

            final File externalDir = Environment.getExternalStorageDirectory();
            // Free space is measured before defaultPath is filled in, so with no saved folder it
            // is measured at the external storage root.
            freeSpace = FileUtils.getFreeSpace(defaultPath == null ? externalDir.getAbsolutePath() : defaultPath);
            if(defaultPath == null)
                defaultPath = FileUtils.getDefaultDirectory().getPath();
            ((TextView) findViewById(R.id.destinationValue)).setText(defaultPath);

            Button dest_change = (Button) findViewById(R.id.destination_change_button);
            dest_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //prompting for destination folder
                    Intent intent = new Intent(AddDownloadView.this, FileDialog.class);
                    intent.putExtra("action", "Select Destination Folder");
                    intent.putExtra("path", defaultPath);
                    intent.putExtra("rememberRequired", true);
                    startActivityForResult(intent, destinationRequest);
                }
            });

            Button cancel = (Button) findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishWithResult(false);
                }
            });

            TextView freeSpaceValue = (TextView) findViewById(R.id.free_space);
            freeSpaceValue.setText(getString(R.string.free_space, SizeFormatter.formatSize(freeSpace, 4).toString()));

            // Captured when the screen is drawn; a later folder change redraws via showSummary and
            // recomputes it.
            final boolean lowSpace = requiredSize > freeSpace;
            if(lowSpace)
                freeSpaceValue.setTextColor(Color.RED);
            else
                freeSpaceValue.setTextColor(((TextView) findViewById(R.id.size)).getTextColors());


            //setting action for 'Download' button
            Button download = (Button) findViewById(R.id.download);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //confirming download, if we not have enough free space
                    if(lowSpace)
                        confirmLowSpace(requiredSize, freeSpace, getString(R.string.not_enough_free_space, SizeFormatter.formatSize(freeSpace, 4), SizeFormatter.formatSize(requiredSize, 4)));

                    else if(selectedFiles != null && selectedFiles.countEnabled() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddDownloadView.this);
                        builder.setMessage(getString(R.string.select_at_least_one_file))
                                .setTitle(getString(R.string.no_files_selected))

                                .setPositiveButton("OK", new DialogDismissListener(this));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else
                        finishWithResult(true);
                }
            });
            download.setVisibility(View.VISIBLE);
        }

        // An existing download shows progress text, a zero required size hides the size row, and
        // any other size is printed.
        if(downloadExists)
            refreshSize();
        else if(requiredSize == 0)
            findViewById(R.id.size).setVisibility(View.GONE);
        else {
            TextView textView = (TextView) findViewById(R.id.size);
            textView.setText(SizeFormatter.formatSize(requiredSize, 4) + " ");
        }

        // With no file stack there is nothing to pick from, so the content button only shows an
        // informational dialog.
        FileInfoStack files = selectedFiles == null ? downloadInfo.getFileStack() : selectedFiles;
        if(files != null) {
            ((TextView) findViewById(R.id.content_value)).setTextColor(android.R.color.secondary_text_dark);
            setSelectedFiles(files);

            ((Button) findViewById(R.id.content_open)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddDownloadView.this, FilesListActivity.class);
                    intent.putExtra("files", selectedFiles);
                    intent.putExtra("isSelecting", true);

                    // Example: "/sdcard/Download" with folder "Album" gives
                    // "/sdcard/Download/Album/"; with no folder name it gives "/sdcard/Download/".
                    intent.putExtra("destinationFolder", ((TextView) findViewById(R.id.destinationValue)).getText() + "/" + (downloadInfo.getFolderName() == null ? "" : downloadInfo.getFolderName() + "/"));
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            ((TextView) findViewById(R.id.content_value)).setText(R.string.entire_content);
            ((Button) findViewById(R.id.content_open)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddDownloadView.this);
                    builder.setMessage(getString(R.string.getting_metadata))
                            .setTitle(getString(R.string.changing_content))

                            .setPositiveButton("OK", new DialogDismissListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Appends the question to the message; No goes to CancelDialogListener and Yes to
     * ConfirmDialogListener.
     */
    protected void confirmLowSpace(long requiredSize, long freeSpace, String message) {
        String text = message + getString(R.string.start_anyway_question);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text)

                .setNegativeButton(getString(R.string.no), new CancelDialogListener(this))
                .setPositiveButton(getString(R.string.yes) + " " + getString(R.string.not_recommended), new ConfirmDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the file list; null data leaves the selection unchanged, otherwise the
        // returned stack replaces it and the screen is redrawn.
        if(requestCode == 1) {
            if(data != null) {
                setSelectedFiles((FileInfoStack) data.getParcelableExtra("files"));
                showSummary(false);
            }
        } else if(requestCode == destinationRequest) {
            // The chosen folder is saved with commit, which writes synchronously, so the next add
            // starts there.
            if(data != null) {
                String path = data.getStringExtra("path");
                defaultPath = path;

                SharedPreferences prefs = MainActivity.getCommonPrefs(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("defaultPath", defaultPath);
                editor.commit();

                ((TextView) findViewById(R.id.destinationValue)).setText(path);
                showSummary(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows "selected of total" and turns red at zero; with one pack or fewer the selection
     * controls are disabled.
     */
    private void setSelectedFiles(FileInfoStack stack) {
        selectedFiles = stack;
        int selectedCnt = stack.countEnabled();
        boolean allowSelection = stack.getPackCount() > 1;

        TextView textView = (TextView) findViewById(R.id.content_value);
        textView.setText(getString(R.string.files_selected, selectedCnt, stack.getPackCount()));

        if(selectedCnt == 0)
            textView.setTextColor(Color.RED);
        else
            textView.setTextColor(((TextView) findViewById(R.id.creation_date)).getTextColors());

        textView.setEnabled(allowSelection);
        findViewById(R.id.content_label).setEnabled(allowSelection);
        findViewById(R.id.content_open).setEnabled(allowSelection);
        stack.getEnabledBytes();
    }

    private void refreshSize() {
        ((TextView) findViewById(R.id.size)).setText(downloadInfo.getSizeProgressText());
    }

    void finishWithResult(boolean proceed) {
        if(proceed) {
            // The destination is read back from the displayed path, with "/" appended.
            downloadInfo.setDestinationFolder(((TextView)AddDownloadView.this.findViewById(R.id.destinationValue)).getText() + "/");
            ((App)getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("AddDownload").setAction("download_started").setLabel("node_id: " + LibTorrent.instance.GetPeerId() + ", download_id: " + downloadInfo.getTorrentId() + ", url: " + downloadInfo.getUri() + ", hashCode: " + InfoHashCodec.toHexString(downloadInfo.isMagnet() ? downloadInfo.getMagnetLink().getInfoHash() : downloadInfo.getHashBytes())).build());
        }

        // Cleared before the client call so onDestroy, which runs after finish, does not cancel
        // again.
        pendingAdd = false;
        if(clientService != null)
            if(proceed) {
                // Starting requires a connected client; with none, only the result intent is
                // returned.
                clientService.startDownload(downloadInfo.getTorrentData(), selectedFiles);
                if(MainView.instance != null)
                    MainView.instance.onDownloadAdded(downloadInfo.getTorrentId());
            } else
                clientService.cancelDownload();

        Intent intent = new Intent();
        intent.putExtra("proceed", proceed);
        setResult(MainView.addDownloadResultCode, intent);
        finish();
    }

    @Override
    public void onMetaInfoReceived(DownloadInfo mi) {
        // Set even when mi is null, so leaving the screen afterwards cancels through onDestroy.
        pendingAdd = true;
        if(mi != null) {
            downloadInfo = mi;
            Log.i("DownloadSummary", "got mi: " + downloadInfo);

            showSummary(false);
        }
    }

    @Override
    public void onError(int error) {
        String errorText = getString(R.string.torrent_file_is_malformed_or_damaged);
        // Codes -1 and -3 get their own messages; any other code keeps the malformed-torrent text.
        switch(error) {
            case -1:
                errorText = getString(R.string.url_is_malformed, downloadInfo.getUri());
                break;
            case -3:
                errorText = getString(R.string.unamble_to_read_data_from, downloadInfo.getUri());
                break;
        }
        Log.i("DownloadSummary", downloadInfo + ": " + errorText);

        // A dialog is not shown on an activity that is finishing.
        if(!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.error))
                    .setMessage(errorText)

                    .setPositiveButton(getString(R.string.ok), new MalformedDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onExistingDownloadReceived(DownloadInfo mi) {
        downloadInfo = mi;
        Log.i("DownloadSummary", "got mi of existing: " + downloadInfo);
        // Redrawn as existing, so the destination controls give way to the "open details" button.
        showSummary(true);
        alreadyExists = true;
    }

    @Override
    public int getDownloadId() {
        return downloadInfo.getTorrentId();
    }

    @Override
    public void onProgressChanged(float state, long totalSize) {
        // Updates the stored progress, then only the size text is redrawn.
        downloadInfo.setProgress(state, totalSize);
        refreshSize();
    }

    @Override
    public void onRefresh() {
        // Reloads the download's data and redraws the whole summary as existing.
        downloadInfo.refresh();
        showSummary(true);
    }

    @Override
    public String getDownloadUrl() {
        return downloadInfo.getUri();
    }
}
