/*
 * Runs the screen for adding a torrent. It turns the intent's uri into a DownloadInfo: a local
 * file, a content uri copied into the public Downloads folder, an http/https link fetched on a
 * worker thread, or a magnet link. LibTorrent validates it, and saved preferences are checked for
 * an entry with the same info hash. The screen then either offers the existing entry, or shows
 * details and file tabs, tracks free space and FAT size limits for the chosen folder, and hands
 * the torrent to TorrentServiceClient on start. For magnets it can add the entry in metadata-only
 * mode first; onStateChanged reloads the parsed torrent, and startOrConfirm then moves it to the
 * chosen folder.
 */
package com.torlatra.torrent.screen.addtorrent;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.provider.OpenableColumns;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.torlatra.atorrent.utils.FileUtils;
import com.torlatra.atorrent.utils.InfoHashCodec;
import com.torlatra.core.common.util.TorrentPathUtilsKtKt;
import com.torlatra.atorrent.utils.PreferenceReader;
import com.torlatra.torrent.format.ByteSize;
import com.torlatra.core.common.util.FontUtilsKtKt;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.LibTorrent;
import com.torlatra.bitTorrent.TorrentInfo;
import com.torlatra.bitTorrent.exception.TorrentParseException;
import com.torlatra.bitTorrent.metadata.TorrentMetadata;
import com.torlatra.torrent.R;
import com.torlatra.torrent.adapter.DetailsPagerAdapter;
import com.torlatra.torrent.ads.AdManager;
import com.torlatra.torrent.clientservice.TorrentServiceClient;
import com.torlatra.torrent.dialog.file.FileDialogFragment;
import com.torlatra.torrent.screen.AdvertisementActivity;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;

/**
 * Receives folder choices through onPathSelected and torrent callbacks through
 * TorrentSelectionListener. The most recently created screen is published in the static
 * currentInstance, and several methods read state through it.
 */
public class AddTorrent extends AdvertisementActivity implements
        FileDialogFragment.FileSelectListener,TorrentSelectionListener {
    public static int sizeLimit = 400;
    /**
     * The result code of the older folder picker (FileDialog) when it returns a chosen destination.
     */
    public static final int folderResultCode = 402;
    /**
     * Set in onCreate and cleared by finish and closeActivity. setupDownloadSession,
     * setDownloadFolder and the start-anyway dialog reach fields through it, so they act on the
     * newest screen.
     */
    public static AddTorrent currentInstance;
    /**
     * A selected file counts as oversized when it is at least 2^32 = 4,294,967,296 bytes. A file
     * of exactly that size is oversized.
     */
    public static final double MAX_FAT32_FILE_SIZE = Math.pow(2, 32); // Four GB
    /**
     * Uri stored in preferences under the id whose hash matched in findExistingByHash. It is used
     * to open that entry's details when the torrent is already listed, and is saved and restored
     * across recreation.
     */
    private String existingUri;
    /**
     * Created only once a torrent has resolved, or again in onRestoreInstanceState and
     * onStateChanged. It is bound in onStart and unbound in onStop, and stays null while a URL
     * fetch or an error dialog is pending.
     */
    TorrentServiceClient clientService;
    Menu menu;
    Uri uri;
    private DownloadInfo downloadInfo;
    Fragment detailsFragment;
    Fragment filesFragment;
    AddTorrentDetails detailsPanel;
    int sdkVersion;
    /**
     * Free bytes in the download folder; refreshed by setupDownloadSession and setDownloadFolder.
     */
    long availableSpace;
    /**
     * Bytes of the enabled files, or the torrent's total size when no file stack is known yet.
     */
    long requiredSpace;
    /**
     * Recomputed whenever either side changes. For example, 2,000,000,000 bytes required against
     * 1,500,000,000 free gives true, and startDownload then asks before adding.
     */
    boolean notEnoughSpace = false;
    boolean infoUpdated = false;
    ViewPager pager;
    boolean launchedFromMain = false;
    /**
     * True when the torrent is already listed. onStart then builds no tabs, and
     * onSaveInstanceState keeps no per-download state.
     */
    boolean isDuplicate = false;
    /**
     * Starts from the "default_folder" preference, or external storage plus "/Download". It is
     * written back to preferences only when a start succeeds.
     */
    String downloadFolder = null;
    /**
     * True from downloadMetadata until onStateChanged reaches state 8, or the user confirms or
     * backs out. While true, an accepted add keeps the screen open, and back removes the entry.
     */
    public boolean downloadingMetadata = false;
    public boolean isMagnet = false;
    /**
     * True while an http/https fetch runs. errorHandler clears it, and while it is set
     * startOrConfirm does not call startDownload.
     */
    boolean fromUrl = false;
    Handler handler = new Handler();
    /**
     * Per-file sizes and enabled flags. It is null until setupDownloadSession takes the torrent's
     * stack or a saved one is restored.
     */
    DownloadInfo.FileInfoStack fileInfoStack = null;
    /**
     * An empty string means no error. Any non-empty value sends resolveTorrent to showErrorDialog.
     */
    String errorMessage = "";
    /**
     * onFatVolume and hasOversizedFile together trigger the size warning in startDownload.
     */
    boolean onFatVolume = false;
    boolean hasOversizedFile = false;
    AdManager adManager = new AdManager();
    DetailsPagerAdapter pagerAdapter;

    /**
     * Built during activity construction, so the callback runs on the main thread, where views may
     * be touched. It receives the result of the worker in downloadFromUrl.
     */
    Handler errorHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Clearing the flag first lets startOrConfirm start downloads again once the fetched
            // file is parsed.
            fromUrl = false;

            // Empty on a successful fetch. A non-empty IOException message makes resolveTorrent
            // show the error dialog instead of parsing.
            errorMessage = msg.getData().getString("error");
            ((LinearLayout) findViewById(R.id.progressbarLayout))
                    .setVisibility(View.GONE);
            resolveTorrent();
            return false;
        }
    });

    /**
     * Latching readiness flags: updateReadyState only ever raises them from false to true.
     */
    boolean detailsReady = false;
    boolean filesReady = false;
    boolean metadataReady = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate so that views inflate with it.
        if (MainActivity.themeType == 1) {
            setTheme(R.style.Theme_aTorrent_Dark);
        } else {
            setTheme(R.style.Theme_aTorrent_Light);
        }
        if(this.getResources().getBoolean(R.bool.portrait_only)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_torrent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Published before setupDownloadSession, which reads currentInstance.fileInfoStack.
        currentInstance = this;

        sdkVersion = android.os.Build.VERSION.SDK_INT;
        downloadFolder = MainActivity.getPrefs(this).getString("default_folder", Environment.getExternalStorageDirectory().getPath().toString() + "/Download");

        // On recreation the saved state wins. A saved error shows the dialog again and returns
        // before any torrent is loaded.
        if (savedInstanceState != null) {


            launchedFromMain = savedInstanceState.getBoolean("from_main");
            errorMessage = savedInstanceState.getString("err_message");
            String uriString = savedInstanceState.getString("uri_string");
            uri = uriString != null ? Uri.parse(uriString) : null;

            if (errorMessage.length() > 0) {
                showErrorDialog();

                return;
            }
            // Only non-duplicate screens save file, folder and mode state, so only those keys are
            // read back here.
            isDuplicate = savedInstanceState.getBoolean("is_double");
            downloadInfo = savedInstanceState.getParcelable("download_info");
            existingUri = savedInstanceState.getString("existing_uri");
            if (!isDuplicate) {
                fileInfoStack = savedInstanceState
                        .getParcelable("files_info");
                downloadFolder = savedInstanceState.getString("folder");
                downloadingMetadata = savedInstanceState.getBoolean("download_metadata");
                fromUrl = savedInstanceState.getBoolean("download_url");
            }

        }
        // No restored DownloadInfo means a fresh start, so the torrent is built from the intent.
        if (downloadInfo == null) {
            Intent intent = getIntent();
            uri = intent.getData();

            if (uri != null) {
                // Copy a content uri without a readable path into a local file
                if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content")) {
                    String fixedFilePath = getPathFromContentUri(uri);
                    File fixedFile = (fixedFilePath != null) ? new File(fixedFilePath) : null;

                    if (fixedFile == null || !fixedFile.exists()) {
                        InputStream in = null;
                        String fileName = null;
                        FileOutputStream out = null;
                        byte[] buffer = null;
                        String dest = null;
                        Cursor c = null;

                        try {
                            in = getContentResolver().openInputStream(uri);
                            c = getContentResolver().query(uri, null, null, null, null);

                            if (c != null && c.moveToFirst()) {
                                // Fallback name used when the provider exposes no DISPLAY_NAME
                                // column.
                                fileName = "attached.torrent";

                                int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                                if (nameIndex >= 0) {
                                    fileName = c.getString(nameIndex);

                                    if (fileName != null) {
                                        // getName drops any directory part, so a display name such
                                        // as "a/b.torrent" becomes "b.torrent" and the copy lands
                                        // directly in dest. Empty, "." and ".." names fall back to
                                        // the default.
                                        fileName = new File(fileName).getName();

                                        if (fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")) {
                                            fileName = "attached.torrent";
                                        }
                                    }
                                }

                                // On API levels above 7, the public Downloads directory is the
                                // target.
                                if (sdkVersion > 7) {
                                    File pathDir = Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS);

                                    dest = pathDir.toString();
                                } else {
                                    dest = Environment.getExternalStorageDirectory() + "Download"; // Some default
                                }
                            }

                            // Both values are set only when the query returned a row. Otherwise
                            // nothing is copied and uri remains the content uri.
                            if (fileName != null && dest != null) {
                                fixedFile = new File(dest, fileName);
                                out = new FileOutputStream(fixedFile);

                                buffer = new byte[16384];

                                int bytesRead = 0;

                                // Copies in 16 KiB chunks until read reports no more bytes.
                                bytesRead = in.read(buffer);
                                while (bytesRead > 0) {
                                    out.write(buffer, 0, bytesRead);
                                    bytesRead = in.read(buffer);
                                }

                                out.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                            closeQuietly(in);
                            closeQuietly(out);
                        }
                    }

                    // uri is replaced only by a file that now exists, so later getPath calls give
                    // LibTorrent a real file path.
                    if (fixedFile != null && fixedFile.exists()) {
                        uri = Uri.fromFile(fixedFile);
                    }
                }
            }

            if (intent.getExtras() != null) {
                launchedFromMain = intent.getExtras().getBoolean("from_main", false);
            }
            // DownloadInfo rejects a malformed uri with IllegalArgumentException. The message then
            // depends on whether the text looks like a magnet link.
            if (uri != null) {
                try {
                    downloadInfo = new DownloadInfo(uri.toString());
                } catch (IllegalArgumentException e) {
                    errorMessage = TorrentPathUtilsKtKt.isMagnetLink(uri.toString()) ? "Incorrect magnet link" : "Unknown error";
                    e.printStackTrace();
                }
            } else {
                // Without a uri, the intent's "id" extra identifies the torrent, with -1 when it
                // is absent.
                downloadInfo = new DownloadInfo(intent.getIntExtra("id", -1));
            }

            // http/https links are fetched first. resolveTorrent runs from errorHandler when the
            // fetch ends, which is why this path returns early.
            if (errorMessage.length() == 0) {
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (scheme != null
                            && (scheme.equals("http") || scheme.equals("https"))) {
                        fromUrl = true;
                        downloadFromUrl(uri.toString());
                        return;
                    }
                }
            }
            resolveTorrent();
        } else {
            // Restored session: if no fetch was pending, the client and UI are rebuilt with the
            // saved duplicate flag; otherwise the fetch restarts from the saved info's uri.
            if (!fromUrl) {
                clientService = new TorrentServiceClient(getApplicationContext(), this);
                setupDownloadSession(isDuplicate, savedInstanceState);
            } else {
                downloadFromUrl(downloadInfo.getUri());
            }
        }
        // Rebuilds the menu so that the downmetadata item reflects the current magnet state.
        supportInvalidateOptionsMenu();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        adManager.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        adManager.onPause();
        super.onPause();
    }

    /**
     * Bypasses this class's finish override, so no MainActivity is launched for an outside caller.
     * If MainActivity was opened from an intent, it is brought forward and then finished after a
     * 50 ms sleep on a separate thread.
     */
    public void closeActivity() {
        currentInstance = null;
        super.finish();
        if (MainActivity.instance != null) {
            if (MainActivity.instance.openedFromIntent) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainActivity.instance.finish();
                    }
                });
                thr.start();
            }
        }
        overridePendingTransition(R.anim.no_animation, R.anim.scale_out);
    }

    @Override
    public void finish() {
        // When the screen was not launched from MainActivity, MainActivity is started single-top
        // so the user lands on the list.
        if (!launchedFromMain) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        currentInstance = null;
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.scale_out);
    }

    @SuppressLint("NewApi")
    protected String getPathFromContentUri(Uri contentUri) {
        Log.i("get_path_from_content","get_path_from_content : "+contentUri);

        Cursor cursor = null;

        try {
            final String[] proj = { android.provider.MediaStore.Images.Media.DATA };

            cursor = getContentResolver().query(contentUri, proj, null, null, null);

            final int index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);

            cursor.moveToFirst();

            return cursor.getString(index);
        } catch(Exception e) {
            // No file path available for this uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Shows the progress bar and fetches the link on a new thread into the torrents directory, as
     * the DownloadInfo name plus ".torrent", with a 10 s connect timeout. A message is always
     * posted to errorHandler, carrying "" on success.
     */
    private void downloadFromUrl(final String url) {
        ((LinearLayout) findViewById(R.id.progressbarLayout))
                .setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String error = "";
                String fileName = String.valueOf(downloadInfo.getName() + ".torrent");
                File tempFile = new File(FileUtils.getTorrentsDir(), fileName);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    URL torrentUrl = new URL(url);
                    URLConnection connection = torrentUrl.openConnection();
                    connection.setConnectTimeout(10000);
                    in = connection.getInputStream();
                    out = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[16384];

                    int bytesRead = 0;

                    bytesRead = in.read(buffer);
                    while (bytesRead > 0) {

                        out.write(buffer, 0, bytesRead);
                        bytesRead = in.read(buffer);
                    }
                    out.close();
                } catch (IOException e) {
                    Log.i("add_torrent", "error");
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    e.printStackTrace();
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
                Log.i("add_torrent", "file created");
                // uri is repointed only when the file is present. With a non-empty error,
                // resolveTorrent still goes to the error dialog.
                if (tempFile.exists()) {
                    uri = Uri.fromFile(tempFile);
                }
                Message msg = Message.obtain(null, 0);
                msg.getData().putString("error", error);
                errorHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Accepts null and prints close failures instead of throwing, so the finally blocks never
     * replace an exception already in flight.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-magnet with no error and a uri is parsed and validated from its file path, and success
     * rebuilds DownloadInfo from the path and info. Magnets skip parsing. For example, a magnet
     * leaves startRequired false but isMagnet true, so with an empty error it reaches
     * setupDownloadSession; a file that fails validation sets errorMessage and gets the dialog.
     */
    private void resolveTorrent() {
        boolean startRequired = false;
        TorrentInfo torrentInfo;

        if (downloadInfo != null && downloadInfo.isMagnet() == false && ((errorMessage == null) || (errorMessage.length() == 0)) && uri != null) {
            torrentInfo = LibTorrent.instance.GetTorrentInfo(uri.getPath());

            if (torrentInfo != null) {
                torrentInfo.validate();

                if (torrentInfo.error.length() == 0) {
                    startRequired = true;

                    downloadInfo = new DownloadInfo(uri.getPath(), torrentInfo);
                } else {
                    // Something wrong with the torrent
                    errorMessage = torrentInfo.error;
                }
            } else {
                errorMessage = getString(R.string.get_torrent_info_error);
            }

        }
        // No dialog or session is started on an activity that is already finishing.
        if (!isFinishing()) {
            if ((startRequired == false && (downloadInfo == null || !downloadInfo
                    .isMagnet()))
                    || (errorMessage != null && errorMessage.length() != 0)) {
                showErrorDialog();
            } else {
                MainActivity.setForceExit(this, false);
                clientService = new TorrentServiceClient(getApplicationContext(), this);
                // The duplicate check uses the magnet link's info hash for magnets and the parsed
                // hash bytes for files.
                setupDownloadSession(findExistingByHash(downloadInfo.isMagnet() ? downloadInfo
                        .getMagnetLink().getInfoHash() : downloadInfo.getHashBytes()), null);
            }
        }
    }

    /**
     * Shows the uri and errorMessage. OK leaves through finish, which may open MainActivity;
     * cancelling the dialog leaves through closeActivity instead.
     */
    void showErrorDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.error)
                .content(getString(R.string.unable_to_open_uri, uri, errorMessage, ""))
                .positiveText(R.string.ok)
                .negativeText(R.string.quit_button)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();

                        AddTorrent.this.finish();
                    }
                });

        dialogBuilder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AddTorrent.this.closeActivity();
            }
        });

        dialogBuilder.show();
    }

    /***
     * Setup new download
     *
     * @param isDuplicate torrent already exists
     */
    private void setupDownloadSession(boolean isDuplicate, final Bundle savedInstanceState) {
        File path;

        setTitle(R.string.menu_item_add_torrent);

        // Either source marks the screen as a duplicate. onStart and onSaveInstanceState read this
        // field rather than the parameter.
        this.isDuplicate = (downloadInfo.isAlreadyAdded() || isDuplicate) ? true : false;

        if ((downloadInfo.isAlreadyAdded() == true) || (isDuplicate == true)) {
            // Not cancelable, so the only ways out are opening the existing entry or cancelling.
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                    .title(R.string.already_in_list)
                    .content(downloadInfo.toString())
                    .positiveText(R.string.open_details)
                    .negativeText(R.string.cancel)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // With no MainActivity there is no list to open the entry from, so the
                            // screen just closes.
                            if (MainActivity.instance == null) {
                                closeActivity();
                                return;
                            }
                            if (MainActivity.instance == null) {
                                Intent intent = new Intent(AddTorrent.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                            // Clearing openedFromIntent keeps closeActivity from also finishing
                            // MainActivity after the details open.
                            MainActivity.instance.openedFromIntent = false;
                            MainActivity.instance.openDownloadActivity(MainActivity
                                    .getListAdapter().getByUri(existingUri));
                            closeActivity();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Cancels through the service client, if any, and closes the screen.
                            finishWithResult(false);
                        }
                    });
            dialogBuilder.show();
        } else {
            // Setup ad
            adManager.setup(this, () -> {
                this.finish();

                return Unit.INSTANCE;
            });

            File defaultFolder;
            defaultFolder = new File(Environment.getExternalStorageDirectory().getPath().toString(), "Download");

            if(!defaultFolder.exists()) {
                // mkdir creates only the last level, under the external storage root.
                defaultFolder.mkdir();
            }

            path = new File(Environment.getExternalStorageDirectory()
                    .getPath());
            // Free space is measured in the chosen folder, or the storage root when none is set.
            availableSpace = FileUtils.getFreeSpace(downloadFolder == null ?
                    path.getAbsolutePath() : downloadFolder);
            // A restored selection counts only enabled bytes. For example, three 1 GB files with
            // one disabled give 2 GB, not 3.
            requiredSpace = fileInfoStack == null ? downloadInfo.getTotalSize()
                    : currentInstance.fileInfoStack.getEnabledBytes();
            notEnoughSpace = (requiredSpace > availableSpace);
            if (fileInfoStack == null) {
                fileInfoStack = downloadInfo.getFileStack();
            }
            // FAT is checked on the same folder used for free space. updateOversizedFlag depends
            // on fileInfoStack being assigned just above.
            onFatVolume = LibTorrent.instance.IsFAT(downloadFolder == null ?
                    Environment.getExternalStorageDirectory().getAbsolutePath() : downloadFolder);
            updateOversizedFlag();

            ((TextView) findViewById(R.id.add_torrent_name))
                    .setText(downloadInfo.toString());
            // The comment view is hidden when the torrent has no comment.
            if(downloadInfo.getComment() != null && downloadInfo.getComment().length() > 0) {
                ((TextView) findViewById(R.id.add_torrent_comment))
                        .setText(downloadInfo.getComment());
            } else {
                ((TextView) findViewById(R.id.add_torrent_comment)).setVisibility(View.GONE);
            }

            // The add button goes through startOrConfirm, the same as the menu's start item.
            findViewById(R.id.action_add_torrent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startOrConfirm();
                }
            });
        }
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    protected void onStart() {
        if (clientService != null) {
            clientService.bind();
        }
        // Both fragments are created anew on every start. With a pager they join the tab adapter;
        // in a layout without a pager they fill two frames.
        if (!isDuplicate) {
            pager = (ViewPager) findViewById(R.id.pager);
            detailsFragment = new AddTorrentDetails();
            filesFragment = new AddTorrentFiles();

            if (pager != null) {
                String[] titles = new String[2];
                titles[0] = getString(R.string.tab_details);
                titles[1] = getString(R.string.tab_files);

                PagerSlidingTabStrip tabStrip =
                        (PagerSlidingTabStrip) findViewById(R.id.tabStrip);

                tabStrip.setTypeface(FontUtilsKtKt.getRobotoCondensedRegular(this), Typeface.NORMAL);

                pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager(),
                        pager, tabStrip, titles);

                pagerAdapter.addFragment(detailsFragment);
                pagerAdapter.addFragment(filesFragment);
            } else {
                FragmentManager fm = getSupportFragmentManager();

                // The tags come from makeFragmentName, so the fragments carry the same names as in
                // the pager layout.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.details_fragment_frame, detailsFragment,
                                DetailsPagerAdapter.makeFragmentName(R.id.pager, 0))
                        .replace(R.id.files_fragment_frame, filesFragment,
                                DetailsPagerAdapter.makeFragmentName(R.id.pager, 1))
                        .commit();
            }

            // Records that the session began as a magnet. onRestoreInstanceState compares this
            // with the restored DownloadInfo.
            if (downloadInfo != null && downloadInfo.isMagnet()) {
                isMagnet = true;
            }
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (clientService != null) {
            // Pairs with bind in onStart.
            clientService.unbind();
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Removing both fragments before super saves keeps them from being restored by the
        // framework; onStart creates fresh ones.
        if ((filesFragment != null) && (detailsFragment != null)) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transition = manager.beginTransaction();

            transition.remove(detailsFragment);
            transition.remove(filesFragment);
            transition.commit();
        }

        super.onSaveInstanceState(outState);

        outState.putString("err_message", errorMessage);
        outState.putString("uri_string", uri != null ? uri.toString() : null);
        outState.putBoolean("is_double", isDuplicate);
        outState.putBoolean("from_main", launchedFromMain);
        // Per-download state is saved only for non-duplicates, matching what onCreate reads back.
        // existingUri is saved in both cases.
        if (!isDuplicate) {
            if (pagerAdapter != null) {
                outState.putInt("current_tab", pagerAdapter.getCurrentTab());
            }
            outState.putParcelable("files_info", fileInfoStack);
            outState.putString("folder", downloadFolder);
            outState.putBoolean("download_metadata", downloadingMetadata);
            outState.putParcelable("download_info", downloadInfo);
            outState.putBoolean("is_magnet", isMagnet);
            outState.putBoolean("download_url", fromUrl);
        }
        outState.putString("existing_uri", existingUri);
    }

    // This callback is called only when there is a saved instance that
    // is previously saved by using
    // onSaveInstanceState(). We restore some state in onCreate(),
    // while we can optionally restore
    // other state here, possibly usable after onStart() has
    // completed.
    // The savedInstanceState Bundle is the same as the one used in onCreate().
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs only for a live, error-free session that is not fetching from a URL.
        if ((isDuplicate == false) && (fromUrl == false) && (errorMessage.length() == 0)) {
            if (savedInstanceState.containsKey("current_tab") && (pager != null)) {
                pager.setCurrentItem(savedInstanceState.getInt("current_tab"),
                        false);
            }

            if (downloadingMetadata) {
                if (menu != null) {
                    menu.findItem(R.id.downmetadata).setVisible(false);
                }
                ((LinearLayout) findViewById(R.id.progressbarLayout))
                        .setVisibility(View.VISIBLE);

                // Folder selection stays disabled while metadata is fetched; startOrConfirm later
                // moves the entry to downloadFolder.
                AddTorrentDetails.instance.rootView.findViewById(R.id.select_folder_layout).
                        setEnabled(false);
            }

            isMagnet = savedInstanceState.getBoolean("is_magnet");

            // True when the screen began as a magnet and the restored info is now a full torrent.
            // Space, FAT and file state are then rebuilt for it.
            if ((downloadInfo.isMagnet() == false) && (isMagnet == true)) {
                if (menu != null) {
                    menu.findItem(R.id.downmetadata).setVisible(false);
                }

                ((LinearLayout) findViewById(R.id.progressbarLayout)).setVisibility(View.GONE);

                // A new client is made only when no metadata fetch is pending.
                if (downloadingMetadata == false) {
                    clientService = new TorrentServiceClient(getApplicationContext(), this);
                }

                requiredSpace = (fileInfoStack == null) ? downloadInfo.getTotalSize() : fileInfoStack.getEnabledBytes();
                notEnoughSpace = (requiredSpace > availableSpace);

                DownloadInfo.FileInfoStack infoStack = (fileInfoStack == null) ? downloadInfo.getFileStack() : fileInfoStack;

                onFatVolume = LibTorrent.instance.IsFAT(downloadFolder == null ? Environment.
                        getExternalStorageDirectory().getAbsolutePath() : downloadFolder);
                updateOversizedFlag();

                if (infoStack != null) {
                    applyFileInfo(infoStack);
                }

                AddTorrentDetails.instance.refreshTorrentInfo();
                AddTorrentFiles.instance.reloadFiles();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup in the details panel is closed first, and back goes no further.
        if (AddTorrentDetails.instance.isPopupShowing()) {
            AddTorrentDetails.instance.togglePopup();

            return;
        }

        // A pending metadata entry is removed from the service before cancelling.
        if (downloadingMetadata) {
            deleteMetadata();
        }

        downloadingMetadata = false;
        finishWithResult(false);
    }

    @Override
    protected void onDestroy() {
        adManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDownloadInfoUpdated(DownloadInfo info) {
        // infoUpdated is set even for a null update, but a null info keeps the current
        // DownloadInfo.
        infoUpdated = true;
        if (info != null) {
            downloadInfo = info;
        }
    }

    @Override
    public void onTorrentError(int status) {
        String errorMessage =
                getString(R.string.torrent_file_is_malformed_or_damaged);

        // Status -3 replaces the generic message with one that includes the torrent's uri.
        if (status == -3) {
            errorMessage = getString(R.string.unamble_to_read_data_from,
                    downloadInfo.getUri());
        }

        if (!isFinishing()) {
            // Not cancelable, and OK finishes the screen, so the error always ends it.
            new MaterialDialog.Builder(this)
                    .title(R.string.error)
                    .content(errorMessage)
                    .positiveText(R.string.ok)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.cancel();

                            AddTorrent.this.finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void setDownloadInfo(DownloadInfo info) {
        downloadInfo = info;
    }

    @Override
    public int getDownloadId() {
        return downloadInfo.getTorrentId();
    }

    @Override
    public String getDownloadPath() {
        return downloadInfo.getUri();
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Hex-encodes the hash and compares it with the "hash" stored under every saved id. Each match
     * overwrites existingUri, so the last matching id in getIds order wins, and the result is true
     * if any id matched.
     */
    boolean findExistingByHash(byte[] hash) {
        boolean foundExisting = false;

        SharedPreferences prefs = MainActivity.getCommonPrefs(this);
        String[] ids = PreferenceReader.getIds(prefs);

        for (String idStr : ids) {
            String savedHash = PreferenceReader.getString(prefs, idStr, "hash");
            if ((savedHash != null) && (InfoHashCodec.toHexString(hash).equals(savedHash))) {
                existingUri = PreferenceReader.getString(prefs, idStr, "uri");
                Long.parseLong(idStr);
                foundExisting = true;
            }
        }

        return foundExisting;
    }

    void finishWithResult(boolean ok) {
        // Without a torrent there is nothing to add or cancel, so the screen just closes.
        if (downloadInfo == null) {
            closeActivity();

            return;
        }

        if (ok) {
           File file = new File(downloadFolder);
            // An unwritable folder shows a notice and returns, leaving the screen open so another
            // folder can be picked.
            if(!file.canWrite()){
                new MaterialDialog.Builder(this)
                        .content(R.string.not_have_write)
                        .positiveText(R.string.ok)
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.cancel();

                            }
                       } )
                        .show();
                return;
            }
            MainActivity.getPrefs(AddTorrent.this).edit()
                    .putString("default_folder", downloadFolder).commit();
            // The destination is stored as a directory path ending in "/".
            downloadInfo.setDestinationFolder(downloadFolder + "/");
        }
        infoUpdated = false;
        if (clientService != null) {
            if (ok) {
                boolean isSequential = false;
                boolean isQueued = false;

                // Without a details panel, both options default to false.
                if (detailsPanel != null) {
                    isSequential = detailsPanel.isSequential();
                    isQueued = detailsPanel.isQueued();
                }

                clientService.addDownload(downloadInfo.getTorrentData(), fileInfoStack, false, isSequential, isQueued);
            } else {
                clientService.cancel();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("proceed", ok);
        setResult(RESULT_OK, intent);

        // In metadata mode an accepted add keeps the screen open so progress stays visible until
        // onStateChanged, while a rejection closes it.
        if (!downloadingMetadata) {
            if (!ok) {
                closeActivity();
            }

            finish();
        } else if (!ok) {
            closeActivity();
        }
    }

    /**
     * Scans only on a FAT volume, and only enabled files, stopping at the first hit. For example,
     * an enabled 5 GB file sets the flag, and the same file disabled leaves it false. It must
     * rerun after any change of folder or selection.
     */
    private void updateOversizedFlag() {
        hasOversizedFile = false;

        if (onFatVolume && (fileInfoStack != null)) {
            for (int i = 0; i < fileInfoStack.getPackCount(); ++i) {
                if (fileInfoStack.getPack(i).getEnabled() &&
                        (fileInfoStack.getPack(i).getSize() >= MAX_FAT32_FILE_SIZE)) {
                    hasOversizedFile = true;

                    break;
                }
            }
        }
    }

    /**
     * Adopts the new selection, then recomputes required bytes, the oversize flag and the space
     * check in that order. The details panel gets "selected of all" counts, and
     * AddTorrentDetails.instance must exist.
     */
    public void applyFileInfo(DownloadInfo.FileInfoStack filesInfo) {
        fileInfoStack = filesInfo;

        int countSelected = fileInfoStack.countEnabled();
        int countAll = fileInfoStack.getPackCount();

        requiredSpace = fileInfoStack.getEnabledBytes();

        updateOversizedFlag();

        notEnoughSpace = (requiredSpace > availableSpace);

        AddTorrentDetails.instance.updateSelectionInfo(countSelected, countAll);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_torrent_menu, menu);
        this.menu = menu;
        // downmetadata is shown only for a magnet whose metadata is not already being fetched. The
        // stored menu is what later hide calls act on.
        if (!downloadingMetadata) {
            if ((downloadInfo != null)
                    && (downloadInfo.isMagnet())) {
                this.menu.findItem(R.id.downmetadata).setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home behaves like back, so a pending metadata entry is removed there too.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.downmetadata:
                downloadMetadata();
                return true;
            case R.id.start:
                startOrConfirm();
                return true;

        }
        return false;
    }

    private void startOrConfirm() {
        // In metadata mode the entry already exists in the service: it is moved to downloadFolder,
        // switched out of metadata-only on the client and the info, refreshed in MainActivity's
        // list, and the screen finishes.
        if (downloadingMetadata) {
            Log.i("defaultDestination: ", downloadFolder);
            moveToDefaultFolder();
            downloadingMetadata = false;
            clientService.setMetadataMode(false);
            downloadInfo.setMetadataOnly(false);
            if (MainActivity.instance != null) {
                MainActivity.instance.clientService.getCallback()
                        .onDownloadUpdated(downloadInfo.getTorrentId());
            }
            finish();
        } else {
            // Outside metadata mode, a start is ignored while a URL fetch is still running.
            if (!fromUrl) {
                startDownload();
            }
        }
        if (MainActivity.instance != null) {
            MainActivity.instance.openedFromIntent = false;
        }
    }

    public void downloadMetadata() {
        // The flag is set before startDownload so that finishWithResult keeps the screen open
        // after adding.
        downloadingMetadata = true;
        if (menu != null) {
            menu.findItem(R.id.downmetadata).setVisible(false);
        }
        ((LinearLayout) findViewById(R.id.progressbarLayout))
                .setVisibility(View.VISIBLE);
        startDownload();
        startTorrent();
    }

    public void startDownload() {
        // Proceeds only with enough space and no oversized file on FAT. For example, a FAT folder
        // with an enabled 5 GB file and 10 GB free builds only the size line.
        if (!notEnoughSpace
                && (!onFatVolume || !hasOversizedFile)) {
            // A selection with no enabled files is refused outright, with no start-anyway option.
            if ((fileInfoStack != null) && (fileInfoStack.countEnabled() == 0)) {
                new MaterialDialog.Builder(this)
                        .title(R.string.no_files_selected)
                        .content(R.string.select_at_least_one_file)
                        .positiveText(R.string.ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else {
                finishWithResult(true);
            }
        } else {
            String message = "";

            if (onFatVolume && hasOversizedFile) {
                message = "-" + getString(R.string.not_supported_file_size) + "\n";
            }

            if (notEnoughSpace) {
                message += "-" + getString(R.string.not_enough_free_space,
                        ByteSize.Factory.of(availableSpace, 4).format(), ByteSize.Factory.of(requiredSpace, 4).format());
            }

            showStartAnywayDialog(message);
        }
    }

    /**
     * Appends the question to the reasons. "Yes" goes through currentInstance, the newest screen.
     */
    protected void showStartAnywayDialog(String text) {
        String message = text + getString(R.string.start_anyway_question);

        new MaterialDialog.Builder(this)
                .content(message)
                .positiveText(getString(R.string.yes) + " " + getString(R.string.not_recommended))
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.cancel();
                        AddTorrent.currentInstance.finishWithResult(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }
                })
                .show();
    }


    /**
     * Sends command 4 with the torrent id through MainActivity's client when one exists. It then
     * turns on metadata-only mode and asks the list to refresh the entry.
     */
    private void startTorrent() {
        int[] ids = new int[1];
        ids[0] = downloadInfo.getTorrentId();
        if (MainActivity.instance != null) {
            MainActivity.instance.clientService.sendCommand(4, ids);
        }
        clientService.setMetadataMode(true);
        downloadInfo.setMetadataOnly(true);
        if (MainActivity.instance != null) {
            MainActivity.instance.clientService.getCallback()
                    .onDownloadUpdated(downloadInfo.getTorrentId());
        }
    }

    public void onStateChanged(int state) {
        // At state 8, the metadata fetch is treated as finished, and the screen switches from
        // magnet to full torrent state.
        if (state == 8) {
            if (menu != null) {
                menu.findItem(R.id.downmetadata).setVisible(false);
            }
            ((LinearLayout) findViewById(R.id.progressbarLayout)).setVisibility(View.GONE);
            // Takes the list's copy of the entry before deleteMetadata removes it, so the torrent
            // file's uri is still known afterwards.
            downloadInfo = MainActivity.getListAdapter()
                    .getDownload(downloadInfo.getTorrentId());
            deleteMetadata();
            AddTorrentDetails.instance.rootView.findViewById(R.id.select_folder_layout).
                    setEnabled(true);
            clientService = new TorrentServiceClient(getApplicationContext(), this);
            FileInputStream fis = null;
            final File file = new File(downloadInfo.getUri());
            try {
                fis = new FileInputStream( file );
            } catch( FileNotFoundException e ) {
                e.printStackTrace();
            }

            if(fis != null) {
                try {
                    ParseTorrentTask task = new ParseTorrentTask();
                    // get waits for the background parse, so the metadata is ready for the steps
                    // that follow.
                    TorrentMetadata metadata = (TorrentMetadata) task.execute(fis).get();
                    fis.close();
                    // If parsing fails, downloadInfo stays as the list's copy.
                    if(metadata != null) {
                        downloadInfo = new DownloadInfo(metadata, downloadInfo.getUri());
                    }
                } catch (TorrentParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            // Space, FAT and oversize state are recomputed for the now-known file sizes.
            requiredSpace = (fileInfoStack == null) ? downloadInfo.getTotalSize() : fileInfoStack.getEnabledBytes();
            notEnoughSpace = (requiredSpace > availableSpace);

            onFatVolume = LibTorrent.instance.IsFAT(downloadFolder == null ?
                    Environment.getExternalStorageDirectory().getAbsolutePath() : downloadFolder);
            updateOversizedFlag();

            DownloadInfo.FileInfoStack fileInfo = (fileInfoStack == null) ? downloadInfo.getFileStack() :
                    fileInfoStack;

            if (fileInfo != null) {
                applyFileInfo(fileInfo);
            }

            ((TextView) findViewById(R.id.add_torrent_name)).setText(downloadInfo.toString());

            // Shows a comment only when present. Unlike setupDownloadSession, this never hides the
            // view.
            if (downloadInfo.getComment() != null && downloadInfo.getComment().length() > 0) {
                ((TextView) findViewById(R.id.add_torrent_comment)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.add_torrent_comment)).setText(downloadInfo.getComment());
            }

            AddTorrentDetails.instance.refreshTorrentInfo();
            AddTorrentFiles.instance.reloadFiles();

            // Cleared last, so back and start treat the session as a normal add from here on.
            downloadingMetadata = false;
        }
    }

    /**
     * Parses the first stream into TorrentMetadata. It returns null for a missing stream or a
     * parse or IO failure, and the caller closes the stream.
     */
    class ParseTorrentTask extends AsyncTask<InputStream, Void, TorrentMetadata> {

        @Override
        protected TorrentMetadata doInBackground(InputStream... inputStreams) {
            return parseTorrentStream(inputStreams);
        }

        protected TorrentMetadata parseTorrentStream(InputStream... inputStreams) {
            TorrentMetadata metadata = null;
            if (inputStreams[0] != null) {
                try {
                    metadata = new TorrentMetadata(null, inputStreams[0]);
                } catch (TorrentParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return metadata;
        }
    }

    public int getTorrentId() {
        return downloadInfo.getTorrentId();
    }

    /**
     * Removes the entry from both the service and MainActivity's list. When MainActivity is gone,
     * the service side goes through this screen's own client and its list is skipped.
     */
    private void deleteMetadata() {
        int[] ids = {downloadInfo.getTorrentId()};
        Log.d("delete_metadata", "Delete in addTorrent " + ids[0]);
        (MainActivity.instance != null ? MainActivity.instance.clientService : clientService).removeDownloads(ids, 1);
        // removeMetadata always runs on this screen's own client.
        clientService.removeMetadata();
        if (MainActivity.instance != null) {
            MainActivity.instance.deleteDownload(ids[0], true);
        }
    }

    /**
     * Acts only when MainActivity exists: it sends command 10 with the id and the folder plus "/",
     * then updates the list's copy so its shown destination matches.
     */
    private void moveToDefaultFolder() {
        int id = downloadInfo.getTorrentId();

        if (MainActivity.instance != null) {
            MainActivity.instance.clientService.sendCommand(10,
                    id, downloadFolder + "/");
            DownloadInfo downloadInfo = MainActivity.getListAdapter().getDownload(
                    this.downloadInfo.getTorrentId());
            if (downloadInfo != null) {
                downloadInfo.setDestinationFolder(downloadFolder + "/");
            }
        }
    }

    /**
     * Creates the folder with any missing parents, then refreshes free space and FAT state for it.
     * The space check reuses the current requiredSpace, and the values are read back through
     * currentInstance.
     */
    public void setDownloadFolder(String folder) {
        downloadFolder = folder;
        File destinationDir = new File(folder);

        if(!destinationDir.exists()) {
            destinationDir.mkdirs();
        }

        availableSpace = FileUtils.getFreeSpace(currentInstance.downloadFolder);
        onFatVolume = LibTorrent.instance.IsFAT(currentInstance.downloadFolder);
        updateOversizedFlag();
        notEnoughSpace = (requiredSpace > availableSpace);
    }

    /**
     * Each call can only raise flags, so the three readiness reports may arrive in separate calls.
     * Once all three are set, a magnet with nonzero known free space and enough room starts its
     * metadata download.
     */
    public void updateReadyState(boolean details, boolean files, boolean metadata) {
        if (detailsReady == false) {
            detailsReady = details;
        }

        if (filesReady == false) {
            filesReady = files;
        }

        if (metadataReady == false) {
            metadataReady = metadata;
        }

        if ((detailsReady == true) && (filesReady == true) && (metadataReady == true) &&
                downloadInfo.isMagnet() && (availableSpace != 0) && (notEnoughSpace == false)) {
            downloadMetadata();
        }
    }

    /**
     * The panel supplies the sequential and queued choices and shows the chosen path.
     */
    public void setDetailsPanel(AddTorrentDetails panel) {
        detailsPanel = panel;
    }
    @Override
    public void onPathSelected(String path) {
        setDownloadFolder(path);

        if (detailsPanel != null) {
            detailsPanel.setDestinationPath(path);
        }
    }
}
