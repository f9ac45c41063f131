/*
 * A screen that takes one torrent reference from its launching intent and lets the user pick a
 * folder and files before handing it to the client service. The reference can be a content URI, a
 * local file, an http(s) URL, a magnet link, or, when the intent has no data, a torrent id extra.
 * In onCreate, content URIs are copied to a local file, and http(s) links are fetched on a worker
 * thread whose result comes back through errorHandler. loadTorrentInfo then parses the file,
 * checks the stored list for the same info hash, and calls setupNewTorrent, which measures free
 * space and file system limits. The start button and the menu go through startTorrent,
 * checkSpaceAndStart and confirmAndStart to service.addTorrent. For magnets, fetchMetadata adds
 * the torrent first and onMetadataReceived later rebuilds the file list. The static instance lets
 * fragments and dialogs reach the live screen.
 */
package com.torlatra.torrent;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.torlatra.atorrent.utils.CondensedTypefaces;
import com.torlatra.atorrent.utils.InfoHashCodec;
import com.torlatra.atorrent.utils.MagnetLink;
import com.torlatra.atorrent.utils.PreferenceReader;
import com.torlatra.atorrent.utils.SizeFormatter;
import com.torlatra.bitTorrent.BEncoding;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.LibTorrent;
import com.torlatra.bitTorrent.MetaInfo;
import com.torlatra.bitTorrent.TorrentInfo;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

public class AddTorrent extends AppCompatActivity implements DownloadInfoHandler.DownloadInfoListener, FolderListener {

	public static int listLimit = 400;

	// Files larger than this cannot be stored on a FAT file system
	public static final double	FAT_MAX_FILE_SIZE  = Math.pow(2.0, 32) - 1;

	/**
	 * Always recomputed as requiredBytes > freeBytes whenever either side changes, so it is stale
	 * only until the next folder or selection change.
	 */
	boolean notEnoughSpace = false;
	long freeBytes;
	long requiredBytes;
	/**
	 * Set by onDownloadInfoChanged and cleared by confirmAndStart just before a torrent is added.
	 */
	boolean infoReceived = false;
	/**
	 * Read from the "from_main" intent extra; when false, finish brings MainView to the front so
	 * the user does not land outside the app.
	 */
	boolean fromMain = false;
	/**
	 * True when the torrent is already in the list; it suppresses tab setup in onStart and most of
	 * the saved state.
	 */
	boolean isDuplicate = false;

	/**
	 * Starts from the "default_folder" preference or external storage plus "/Download"; it is
	 * written back to that preference on a confirmed add and gets a trailing "/" when used as a
	 * destination.
	 */
	String defaultFolder = null;

	/**
	 * True while a magnet's metadata fetch is pending; it keeps the screen open after the torrent
	 * is added and makes back or cancel delete the half-added torrent.
	 */
	public boolean downloadMetadata = false;

	/**
	 * Set in onStart from downloadInfo and saved; on restore, a true value next to a non-magnet
	 * downloadInfo shows that metadata arrived before the screen was recreated.
	 */
	public boolean isMagnet = false;
	/**
	 * True while an http(s) download is running; errorHandler clears it, and startTorrent ignores
	 * the start button while it is set.
	 */
	boolean isUrlDownload = false;

	Handler handler = new Handler();

	private DownloadInfo downloadInfo;

	Menu optionsMenu;

	ViewPager viewPager;
	TabsAdapter pagerAdapter;

	Fragment detailsTab;
	Fragment filesTab;

	/**
	 * Created once a torrent is set up; onStart binds it and onStop unbinds it, so every
	 * recreation must assign it again before onStart.
	 */
	com.torlatra.torrent.ClientService.ServiceClient service;
	/**
	 * The user's file selection; null until setupNewTorrent or setFileStack fills it, after which
	 * its enabled bytes replace the torrent's total size as requiredBytes.
	 */
	DownloadInfo.FileInfoStack files = null;

	/**
	 * Replaced by a file URI after a content copy or a URL download, so later parsing can use
	 * uri.getPath().
	 */
	Uri uri;

	int sdkVersion;

	/**
	 * An empty string means no error; any other value ends in showErrorDialog, and it survives
	 * recreation under "err_message".
	 */
	String errorMessage = "";

	boolean isFat = false;
	boolean hasUnsupportedFile = false;

	/**
	 * Created during construction on the main thread, so messages posted by the download thread
	 * are handled on the UI thread. An empty "error" string means the download succeeded, and
	 * loadTorrentInfo then parses the saved file; otherwise loadTorrentInfo sees the message and
	 * shows the error dialog.
	 */
	Handler errorHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			isUrlDownload = false;
			errorMessage = msg.getData().getString("error");
			((LinearLayout) findViewById(R.id.progressbarLayout)).setVisibility(View.GONE);
			loadTorrentInfo();
			return false;
		}
	});

	/**
	 * Closes the screen without reopening MainView, unless MainView asked to close after the add.
	 * In that case it brings MainView to the front and finishes it from another thread after a 50
	 * ms pause.
	 */
	public void finishAndReturn() {
		instance = null;
		super.finish();
		if (MainView.instance != null &&  MainView.instance.closeAfterAdd) {
			Intent intent = new Intent(this, MainView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MainView.instance.finish();
				}
			}).start();
		}
		overridePendingTransition(R.anim.no_animation, R.anim.scale_out);
	}

	@Override
	public void finish() {
		// SINGLE_TOP reuses a MainView already on top instead of stacking a second copy.
		if (!fromMain) {
			Intent goToMenu = new Intent(this, MainView.class);
			goToMenu.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(goToMenu);
		}
		instance = null;
		super.finish();
		overridePendingTransition(R.anim.no_animation, R.anim.scale_out);
	}

	/**
	 * Assigned in onCreate and cleared by both finish paths; dialogs and setupNewTorrent reach the
	 * activity through it.
	 */
	public static AddTorrent instance;

	// Intentionally left empty
	private void noOp() {

	}

	/**
	 * Accepts null and only prints an IOException, so the finally blocks can close streams that
	 * were never opened or were already closed.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the provider for its "_data" column. It returns null when the query gives no cursor,
	 * the column is absent, the cursor is empty, or SQLite fails, and it closes any cursor it
	 * gets.
	 */
	protected String getPathFromUri(Uri uri) {
		Log.i("get_path_from_content", "get_path_from_content : " + uri);
		String[] proj = {"_data"};
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		String path = null;
		int columnIndex = 0;
		if (cursor == null) {
			return path;
		}
		try {
			columnIndex = cursor.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();
			try {
				path = cursor.getString(columnIndex);
			} catch (SQLiteException | CursorIndexOutOfBoundsException ignored) {}
		} catch (IllegalArgumentException ignored) {
		} finally {
			cursor.close();
		}
		return path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and orientation are set before super.onCreate and setContentView, so the
		// inflated layout uses them.
		if (MainView.theme == 1) {
			setTheme(R.style.Theme_aTorrent_Dark);
		} else  {
			setTheme(R.style.Theme_aTorrent_Light);
		}
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);
		LibTorrent.a.getClass();
		setContentView(R.layout.add_torrent);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		instance = this;
		sdkVersion = Build.VERSION.SDK_INT;

		defaultFolder = MainView.getPreferences(this).getString("default_folder", Environment.getExternalStorageDirectory().getPath().toString() + "/Download");

		// On recreation a saved error only reshows the dialog and returns. A duplicate restores
		// just downloadInfo and existingUri, and a new torrent also restores the selection, folder
		// and pending flags.
		if (savedInstanceState != null) {
			fromMain = savedInstanceState.getBoolean("from_main");
			errorMessage = savedInstanceState.getString("err_message");
			String uriString = savedInstanceState.getString("uri_string");
			uri = uriString != null ? Uri.parse(uriString) : null;
			if (errorMessage.length() > 0) {
				showErrorDialog();
				return;
			}
			isDuplicate = savedInstanceState.getBoolean("is_double");
			downloadInfo = savedInstanceState.getParcelable("download_info");
			existingUri = savedInstanceState.getString("existing_uri");
			if (!isDuplicate) {
				files = savedInstanceState.getParcelable("files_info");
				defaultFolder = savedInstanceState.getString("folder");
				downloadMetadata = savedInstanceState.getBoolean("download_metadata");
				isUrlDownload = savedInstanceState.getBoolean("download_url");
			}
		}
		// downloadInfo is non-null here only after a restore; a URL download that was still
		// running starts again from the stored URI.
		if (downloadInfo != null) {
			if (!isUrlDownload) {
				service = new ClientService.ServiceClient(getApplicationContext(), this);
				setupNewTorrent(isDuplicate, savedInstanceState);
			} else {
				downloadFromUrl(downloadInfo.getUri());
			}
		} else {
			Intent intent = getIntent();
			uri = intent.getData();
			// For content URIs the real path is tried first. Otherwise the stream is copied into
			// the public Downloads folder under the provider's display name.
			if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content")) {
				File file = null;
				InputStream stream = null;
				OutputStream os = null;
				String filePath = getPathFromUri(uri);
				if (filePath != null) {
					file = new File(filePath);
				}
				if (file == null || !file.exists()) {
					try {
						stream = getContentResolver().openInputStream(uri);
						Cursor c = getContentResolver().query(uri, null, null, null, null);
						String name = null;
						if (c != null && c.moveToFirst()) {
							name = "attached.torrent";
							int i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
							if (i >= 0) {
								name = c.getString(i);
								if (name != null) {
									// getName strips directory parts, for example "a/b.torrent"
									// becomes "b.torrent"; empty, "." and ".." fall back to
									// "attached.torrent".
									name = new File(name).getName();
									if (name.length() == 0 || name.equals(".") || name.equals("..")) {
										name = "attached.torrent";
									}
								}
							}
							// getExternalStoragePublicDirectory needs API level 8, so older
							// releases build the same Downloads path by hand.
							if (sdkVersion > 7) {
								filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
							} else {
								filePath = Environment.getExternalStorageDirectory() + "/Download";
							}
						}
						if (c != null) {
							c.close();
						}
						// name stays null when the cursor is missing or empty, and then nothing is
						// written and the original content URI is kept.
						if (name != null & filePath != null) {
							file = new File(filePath, name);
						} else {
							file = null;
						}
						if (file != null) {
							os = new FileOutputStream(file);
							byte[] buffer = new byte[16384];
							int length = stream.read(buffer);
							// read returns -1 at end of stream, which ends the 16 KiB copy loop.
							while (length > 0) {
								os.write(buffer, 0, length);
								length = stream.read(buffer);
							}
							os.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						closeQuietly(stream);
						closeQuietly(os);
					}
				}
				if (file != null && file.exists()) {
					uri = Uri.fromFile(file);
				}
			}

			if (intent.getExtras() != null) {
				fromMain = intent.getExtras().getBoolean("from_main", false);
			}
			// A URI the DownloadInfo constructor rejects becomes an error message, worded for
			// magnet links when the string is one.
			if (uri != null) {
				try {
					downloadInfo = new DownloadInfo(uri.toString());
				} catch (IllegalArgumentException e) {
					errorMessage = MagnetLink.isMagnetLink(uri.toString()) ? "Incorrect magnet link" : "Unknown error";
					e.printStackTrace();
				}
			} else {
				// With no data URI the torrent is looked up by the "id" extra, which defaults to
				// -1.
				downloadInfo = new DownloadInfo(intent.getIntExtra("id", -1));
			}

			// For http and https, control returns before loadTorrentInfo; errorHandler calls it
			// once the download ends.
			if (!(errorMessage.length() > 0) && uri != null) {
				String scheme = uri.getScheme();
				if (scheme != null) {
					if (scheme.equals("http") || scheme.equals("https")) {
						isUrlDownload = true;
						downloadFromUrl(uri.toString());
						return;
					}
				}
			}
			loadTorrentInfo();
		}

		supportInvalidateOptionsMenu();
	}

	/**
	 * Saves the response into the torrent directory as "<torrent id>.torrent" with a 10000 ms
	 * connect timeout. One message is always posted to errorHandler, carrying an empty error on
	 * success.
	 */
	private void downloadFromUrl(final String uri) {
		((LinearLayout) findViewById(R.id.progressbarLayout)).setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = "";
				String fileName = String.valueOf(downloadInfo.getTorrentIdString() + ".torrent");
				String fPath = InfoHashCodec.getTorrentDirectory();
				File file = new File(fPath, fileName);
				InputStream stream = null;
				OutputStream os = null;
				try {
					URL url = new URL(uri);
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(10000);
					stream = connection.getInputStream();
					os = new FileOutputStream(file);
					byte[] buffer = new byte[16384];
					int length = stream.read(buffer);
					while (length > 0) {
						os.write(buffer, 0, length);
						length = stream.read(buffer);
					}
					os.close();
				} catch (IOException e) {
					Log.i("add_torrent", "error");
					error = e.getMessage() != null ? e.getMessage() : e.toString();
					e.printStackTrace();
				} finally {
					closeQuietly(stream);
					closeQuietly(os);
				}
				Log.i("add_torrent", "file created");
				// A file can exist after a failed read. The non-empty error still makes
				// loadTorrentInfo skip parsing and show the dialog.
				if (file.exists()) {
					AddTorrent.this.uri = Uri.fromFile(file);
				}
				Message msg = Message.obtain(null, 0);
				msg.getData().putString("error", error);
				errorHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Only non-magnet URIs with no pending error are parsed from uri.getPath(); magnets skip
	 * parsing and go straight to the duplicate check. The isFinishing check keeps a closing screen
	 * from creating a service or dialog.
	 */
	private void loadTorrentInfo() {
		boolean valid = false;
		if (downloadInfo != null && !downloadInfo.isMagnet() && (errorMessage == null || errorMessage.length() == 0) && uri != null) {
			TorrentInfo info = LibTorrent.a.GetTorrentInfo(uri.getPath());
			if (info != null) {
				info.a();
				if (info.j.length() == 0) {
					downloadInfo = new DownloadInfo(uri.getPath(), info);
					valid = true;
				} else {
					errorMessage = info.j;
				}
			} else {
				errorMessage = getString(R.string.get_torrent_info_error);
			}
		}
		if (!isFinishing()) {
			if ((valid || (downloadInfo != null && downloadInfo.isMagnet())) && (errorMessage == null || errorMessage.length() == 0)) {
				MainView.setActive(this, false);
				service = new ClientService.ServiceClient(getApplicationContext(), this);
				// Duplicates are detected by info hash, taken from the magnet link or from the
				// parsed file.
				setupNewTorrent(findExistingByHash(downloadInfo.isMagnet() ? downloadInfo.getMagnet().getInfoHash() : downloadInfo.getHashBytes()), null);
			} else {
				showErrorDialog();
			}
		}
	}

	/**
	 * OK calls finish, which may reopen MainView, while cancelling with back or outside tap calls
	 * finishAndReturn. uri may be null in the message.
	 */
	void showErrorDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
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

		builder.cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				AddTorrent.this.finishAndReturn();
			}
		});

		builder.show();
	}

	/**
	 * The duplicate branch shows a dialog that cannot be cancelled: Open details shows the stored
	 * torrent found through existingUri, and Cancel goes through confirmAndStart(false). The
	 * new-torrent branch measures space and fills the header.
	 */
	private void setupNewTorrent(boolean isExisting, Bundle savedInstanceState) {
		AddTorrent.this.setTitle(R.string.menu_item_add_torrent);

		isDuplicate = downloadInfo.isComplete() || isExisting;
		if (downloadInfo.isComplete() || isExisting) {
			new MaterialDialog.Builder(this)
					.title(R.string.already_in_list)
					.content(downloadInfo.toString())
					.positiveText(R.string.open_details)
					.negativeText(R.string.cancel)
					.cancelable(false)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog materialDialog) {
							if (MainView.instance != null) {
								if (MainView.instance == null) {
									Intent goToMenu = new Intent(com.torlatra.torrent.AddTorrent.this, MainView.class);
									goToMenu.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(goToMenu);
								}
								MainView.instance.closeAfterAdd = false;
								MainView.instance.showDetails(MainView.getTorrents().findByUri(existingUri));
								finishAndReturn();
							} else {
								finishAndReturn();
							}
						}

						@Override
						public void onNegative(MaterialDialog materialDialog) {
							confirmAndStart(false);
						}
					}).show();
		} else {
			if (com.google.code.dvsrc.a.b() || !com.google.code.dvsrc.a.a() && com.google.code.dvsrc.a.d()) {
				noOp();
			}
			File directory = new File(Environment.getExternalStorageDirectory().getPath().toString(), "Download");
			if (!directory.exists()) {
				directory.mkdir();
			}
			File sd = Environment.getExternalStorageDirectory();
			// Free space is measured in defaultFolder, or the storage root when it is unset. For
			// example, 2 GB free against a 3 GB torrent sets notEnoughSpace, and
			// checkSpaceAndStart then warns.
			freeBytes = InfoHashCodec.getFreeSpace(defaultFolder == null ? sd.getAbsolutePath() : defaultFolder);

			// A restored selection counts only its enabled bytes, while a first run counts the
			// whole torrent.
			requiredBytes = files == null ? downloadInfo.getTotalSize() : instance.files.getEnabledBytes();
			notEnoughSpace = requiredBytes > freeBytes;
			if (files == null) {
				files = downloadInfo.getFileStack();
			}
			isFat = LibTorrent.a.IsFAT(defaultFolder == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : defaultFolder);

			updateFatWarning();

			((TextView) findViewById(R.id.add_torrent_name)).setText(downloadInfo.toString());
			if (downloadInfo.getComment() != null && downloadInfo.getComment().length() > 0) {
				((TextView) findViewById(R.id.add_torrent_comment)).setText(downloadInfo.getComment());
			} else {
				((TextView) findViewById(R.id.add_torrent_comment)).setVisibility(View.GONE);
			}

			findViewById(R.id.action_add_torrent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startTorrent();
				}
			});
		}
	}

	/**
	 * Fragments are rebuilt on every start, because onSaveInstanceState removes them. A layout
	 * without a pager puts both in fixed frames, using the tags the pager would use, so either
	 * layout finds the same fragments.
	 */
	@Override
	protected void onStart() {
		if (service != null) {
			service.bind();
		}
		if (!isDuplicate) {
			viewPager = (ViewPager) findViewById(R.id.pager);

			detailsTab = new DetailsFragment();
			filesTab = new FilesFragment();

			if (viewPager != null) {
				String tabs[] = {getString(R.string.tab_details), getString(R.string.tab_files)};
				PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
				tabStrip.setTypeface(CondensedTypefaces.getTypeface(this), Typeface.NORMAL);

				pagerAdapter = new TabsAdapter(this, viewPager, tabStrip, tabs);

				pagerAdapter.addTab(detailsTab);
				pagerAdapter.addTab(filesTab);
			} else {
				getSupportFragmentManager();
				getSupportFragmentManager().beginTransaction().replace(R.id.details_fragment_frame, detailsTab, TabsAdapter.makeFragmentTag(R.id.pager, 0)).replace(R.id.files_fragment_frame, filesTab, TabsAdapter.makeFragmentTag(R.id.pager, 1)).commit();
			}
			if (downloadInfo != null && downloadInfo.isMagnet()) {
				isMagnet = true;
			}
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (service != null) {
			service.unbind();
		}
		super.onStop();
	}

	/**
	 * The fragments are removed before super saves state, so they are not restored twice, and the
	 * commit happens before state saving, which a commit afterwards would not allow.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		if (filesTab != null && detailsTab != null) {
			getSupportFragmentManager().beginTransaction().remove(detailsTab).remove(filesTab).commit();
		}
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString("err_message", errorMessage);
		savedInstanceState.putBoolean("from_main", fromMain);
		// uri may be null here. onCreate reads it back with Uri.parse only when present.
		savedInstanceState.putString("uri_string", uri != null ? uri.toString() : null);
		savedInstanceState.putBoolean("is_double", isDuplicate);
		if (!isDuplicate) {
			if (pagerAdapter != null) {
				savedInstanceState.putInt("current_tab", pagerAdapter.getCurrentTab());
			}
			savedInstanceState.putParcelable("files_info", files);
			savedInstanceState.putString("folder", defaultFolder);
			savedInstanceState.putBoolean("download_metadata", downloadMetadata);
			savedInstanceState.putParcelable("download_info", downloadInfo);
			savedInstanceState.putBoolean("is_magnet", isMagnet);
			savedInstanceState.putBoolean("download_url", isUrlDownload);
		}
		savedInstanceState.putString("existing_uri", existingUri);
	}

	/**
	 * Runs after onStart, so viewPager and the fragments already exist. A pending metadata fetch
	 * shows its progress bar and locks the folder picker.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (!isDuplicate && !isUrlDownload && errorMessage.length() == 0) {
			if (savedInstanceState.containsKey("current_tab") && viewPager != null) {
				viewPager.setCurrentItem(savedInstanceState.getInt("current_tab"), false);
			}
			if (downloadMetadata) {
				if (optionsMenu != null) {
					optionsMenu.findItem(R.id.downmetadata).setVisible(false);
				}
				((LinearLayout) findViewById(R.id.progressbarLayout)).setVisibility(View.VISIBLE);
				DetailsFragment.instance.rootView.findViewById(R.id.select_folder_layout).setEnabled(false);
			}

			isMagnet = savedInstanceState.getBoolean("is_magnet");
			// The metadata arrived before recreation, so the full file list, space check and FAT
			// warning are rebuilt here.
			if (!downloadInfo.isMagnet() && isMagnet) {
				if (optionsMenu != null) {
					optionsMenu.findItem(R.id.downmetadata).setVisible(false);
				}
				((LinearLayout) findViewById(R.id.progressbarLayout)).setVisibility(View.GONE);
				if (!downloadMetadata) {
					service = new com.torlatra.torrent.ClientService.ServiceClient(getApplicationContext(), this);
				}
				requiredBytes = files == null ? downloadInfo.getTotalSize() : files.getEnabledBytes();
				notEnoughSpace = requiredBytes > freeBytes;

				DownloadInfo.FileInfoStack filesStack;
				filesStack = files == null ? downloadInfo.getFileStack() : files;
				isFat = LibTorrent.a.IsFAT(defaultFolder == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : defaultFolder);
				updateFatWarning();
				if (filesStack != null) {
					setFileStack(filesStack);
				}
				DetailsFragment.instance.refresh();
				FilesFragment.instance.refresh();
			}
		}
	}

	/**
	 * An open folder browser is closed first. Otherwise a pending metadata torrent is deleted and
	 * the add is cancelled.
	 */
	@Override
	public void onBackPressed() {
		if (DetailsFragment.instance.isFolderBrowserOpen()) {
			DetailsFragment.instance.closeFolderBrowser();
		} else {
			if (downloadMetadata) {
				deleteMetadata();
			}
			downloadMetadata = false;
			confirmAndStart(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A null update keeps the current downloadInfo.
	 */
	@Override
	public void onDownloadInfoChanged(DownloadInfo downloadInfo) {
		infoReceived = true;
		if (downloadInfo != null) {
			this.downloadInfo = downloadInfo;
		}
	}

	@Override
	public void showMalformedError(int type) {
		String description = getString(R.string.torrent_file_is_malformed_or_damaged);
		// -1 and -3 name the torrent's URI in the message; -2 and any other code keep the generic
		// malformed text.
		switch (type) {
			case -1:
				description = getString(R.string.url_is_malformed, downloadInfo.getUri());
				break;
			case -3:
				description = getString(R.string.unamble_to_read_data_from, downloadInfo.getUri());
			case -2:
			default:
				break;
		}
		if (!isFinishing()) {
			new MaterialDialog.Builder(this)
					.title(R.string.error)
					.content(description)
					.positiveText(R.string.ok)
					.cancelable(false)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog materialDialog) {
							materialDialog.cancel();
							AddTorrent.this.finish();
						}
					}).show();
		}
	}

	@Override
	public void replaceDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	@Override
	public int getTorrentId() {
		return downloadInfo.getTorrentId();
	}

	@Override
	public String getSavePath() {
		return downloadInfo.getUri();
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	String existingUri;

	/**
	 * Compares the hex form of the hash with each stored "hash" value as exact, case-sensitive
	 * strings. When several entries match, the last one's uri ends up in existingUri, and no match
	 * leaves existingUri as it was.
	 */
	boolean findExistingByHash(byte[] info_hash) {
		boolean result = false;
		SharedPreferences preferences = MainView.getTorrentPreferences(this);
		for (String torrent : PreferenceReader.getTorrentIds(preferences)) {
			String hash = PreferenceReader.getValue(preferences, torrent, "hash");
			if (hash != null && InfoHashCodec.toHexString(info_hash).equals(hash)) {
				result = true;
				existingUri = PreferenceReader.getValue(preferences, torrent, "uri");
				Long.parseLong(torrent);
			}
		}
		return result;
	}

	/**
	 * isSave false cancels: the service drops the torrent and the screen closes. isSave true first
	 * needs a writable folder, then stores it as the default and adds the torrent with the recheck
	 * and paused choices, which default to false without a details fragment.
	 */
	void confirmAndStart(boolean isSave) {
		if (downloadInfo == null) {
			finishAndReturn();
		} else {
			boolean isRecheckStart = false;
			boolean isStartPaused = false;
			if (isSave) {
				if (!new File(defaultFolder).canWrite()) {
					(new MaterialDialog.Builder(this))
							.content(R.string.not_have_write)
							.positiveText(R.string.ok)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog materialDialog) {
									materialDialog.cancel();
								}
							}).show();
					downloadMetadata = false;
					return;
				}
				MainView.getPreferences(com.torlatra.torrent.AddTorrent.this).edit().putString("default_folder", defaultFolder).commit();
				downloadInfo.setDestinationFolder(defaultFolder + "/");
			}
			infoReceived = false;
			if (service != null) {
				if (isSave) {
					if (detailsFragment != null) {
						isRecheckStart = detailsFragment.shouldRecheck();
						isStartPaused = detailsFragment.shouldStartPaused();
					}
					service.addTorrent(downloadInfo.getDestinationFolder(), files, false, isRecheckStart, isStartPaused);
					if (downloadMetadata) {
						if (optionsMenu != null) {
							optionsMenu.findItem(R.id.downmetadata).setVisible(false);
						}

						((LinearLayout) findViewById(R.id.progressbarLayout)).setVisibility(View.VISIBLE);
						beginDownload();
					}
				} else {
					service.cancel();
				}
			}
			// The result is set before any finish so the caller sees "proceed".
			Intent returnIntent = new Intent();
			returnIntent.putExtra("proceed", isSave);

			setResult(RESULT_OK, returnIntent);
			// With a metadata fetch pending, a save keeps the screen open for the metadata. When
			// adReady is set the ad is shown and this method does not finish the screen.
			if (!downloadMetadata) {
				if (isSave) {
					if (!adReady) {
						finish();
					} else {
						interstitialAd.show();
					}

				} else {
					finishAndReturn();
				}
			} else {
				if (!isSave) {
					finishAndReturn();
				}
			}
		}
	}

	/**
	 * Flags the first selected pack larger than FAT_MAX_FILE_SIZE when the folder is on FAT. A
	 * pack of exactly 4,294,967,295 bytes passes; one byte more is flagged.
	 */
	private void updateFatWarning() {
		hasUnsupportedFile = false;
		if (isFat && files != null) {
			for (int i = 0; i < files.getPackCount(); i++) {
				if (files.getPack(i).isSelected() && files.getPack(i).getSize() > FAT_MAX_FILE_SIZE) {
					hasUnsupportedFile = true;
					return;
				}
			}
		}
	}

	/**
	 * Recounts enabled files and bytes and refreshes the FAT and space flags.
	 * DetailsFragment.instance must exist to receive the counts.
	 */
	public void setFileStack(DownloadInfo.FileInfoStack stack) {
		files = stack;
		int fileCount = stack.countEnabled();
		int packsCount = stack.getPackCount();
		requiredBytes = files.getEnabledBytes();

		updateFatWarning();

		notEnoughSpace = requiredBytes > freeBytes;

		DetailsFragment.instance.setFileCounts(fileCount, packsCount);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.torlatra.torrent.R.menu.add_torrent_menu, menu);
		optionsMenu = menu;

		// The metadata item is shown only for magnets with no fetch pending; later steps hide it
		// again.
		if (!downloadMetadata && downloadInfo != null && downloadInfo.isMagnet()) {
			optionsMenu.findItem(R.id.downmetadata).setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.start:
				startTorrent();
				break;
			case R.id.downmetadata:
				fetchMetadata();
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

	/**
	 * With a metadata fetch pending the torrent is already added, so only its folder is moved and
	 * the flags cleared before closing. Otherwise the space check runs, except while a URL
	 * download has no torrent yet.
	 */
	private void startTorrent() {
		if (com.google.code.dvsrc.a.b() || !com.google.code.dvsrc.a.a() && com.google.code.dvsrc.a.d()) {
			if (interstitialAd != null && interstitialAd.isReady()) {
				adReady = true;
			}
		}
		if (downloadMetadata) {
			Log.i("defaultDestination: ", defaultFolder);

			updateDownloadFolder();

			downloadMetadata = false;
			service.setDownloadMetadata(false);
			downloadInfo.setDownloadingMetadata(false);
			if (MainView.instance != null) {
				MainView.instance.connection.getListAdapter().updateItem(downloadInfo.getTorrentId());
			}
			if (!adReady) {
				finish();
			} else {
				interstitialAd.show();
			}
		} else {
			if (!isUrlDownload) {
				checkSpaceAndStart();
			}
		}
		// Cleared so that finishAndReturn leaves MainView open after a start.
		if (MainView.instance != null) {
			MainView.instance.closeAfterAdd = false;
		}
	}


	/**
	 * checkSpaceAndStart adds the torrent first. Because downloadMetadata is already true,
	 * confirmAndStart keeps the screen open, and requests the metadata download once the torrent
	 * is added. A refused add clears the flag.
	 */
	public void fetchMetadata() {
		downloadMetadata = true;
		checkSpaceAndStart();
	}

	/**
	 * Starts only with enough space and no file over the FAT limit on a FAT folder, then needs at
	 * least one enabled file. A null selection counts as all files. Each problem adds a "-" line
	 * to the warning, for example both lines when a FAT folder is also too small.
	 */
	public void checkSpaceAndStart() {
		if (!notEnoughSpace && (!isFat || !hasUnsupportedFile)) {
			if (files == null || files.countEnabled() != 0) {
				confirmAndStart(true);
			} else {
				downloadMetadata = false;
				new MaterialDialog.Builder(this)
						.title(R.string.no_files_selected)
						.content(R.string.select_at_least_one_file)
						.positiveText(R.string.ok)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog materialDialog) {
								materialDialog.cancel();
							}
						}).show();
			}
		} else {
			String msg = "";
			if (isFat && hasUnsupportedFile) {
				msg = "-" + getString(R.string.not_supported_file_size) + "\n";
			}
			if (notEnoughSpace) {
				msg += "-" + getString(R.string.not_enough_free_space, SizeFormatter.format(freeBytes, 4), SizeFormatter.format(requiredBytes, 4));
			}
			showFreeSpaceWarning(msg);
		}
	}

	/**
	 * Yes goes on through the static instance despite the warning; No clears downloadMetadata so a
	 * requested fetch is dropped.
	 */
	protected void showFreeSpaceWarning(final String message) {
		String text = message + getString(R.string.start_anyway_question);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
				.content(text)
				.positiveText(getString(R.string.yes) + " " + getString(R.string.not_recommended))
				.negativeText(R.string.no)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog materialDialog) {
						materialDialog.cancel();
						instance.confirmAndStart(true);
					}

					@Override
					public void onNegative(MaterialDialog materialDialog) {
						materialDialog.cancel();
						downloadMetadata = false;
					}
				});
		builder.show();
	}

	/**
	 * Marks the metadata fetch on the service and on downloadInfo, and refreshes that torrent's
	 * list row when MainView is open.
	 */
	private void beginDownload() {
		int[] ids = {downloadInfo.getTorrentId()};
		if (MainView.instance != null) {
			MainView.instance.connection.sendCommand(4, ids);
		}

		service.setDownloadMetadata(true);
		downloadInfo.setDownloadingMetadata(true);
		if (MainView.instance != null) {
			MainView.instance.connection.getListAdapter().updateItem(downloadInfo.getTorrentId());
		}
	}

	/**
	 * Only code 8 is handled. downloadInfo is reloaded from the torrent list, the temporary
	 * metadata torrent is deleted, and the .torrent at its URI is parsed.
	 */
	public void onMetadataReceived(int id) {
		if (id == 8) {
			if (optionsMenu != null) {
				optionsMenu.findItem(R.id.downmetadata).setVisible(false);
			}

			((LinearLayout) findViewById(R.id.progressbarLayout)).setVisibility(View.GONE);
			downloadInfo = MainView.getTorrents().getById(downloadInfo.getTorrentId());
			deleteMetadata();
			DetailsFragment.instance.rootView.findViewById(R.id.select_folder_layout).setEnabled(true);
			service = new ClientService.ServiceClient(getApplicationContext(), this);
			InputStream stream = null;

			File file = new File(downloadInfo.getUri());

			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (stream != null) {
				MetaInfo.TorrentMeta meta = null;
				try {
					// get blocks the calling thread until the background parse ends; a null result
					// keeps the reloaded downloadInfo.
					meta = new MetaInfoLoader().execute(stream).get();
					stream.close();
					if (meta != null) {
						downloadInfo = new DownloadInfo(meta, downloadInfo.getUri());
					}
				} catch (BEncoding.DecodeException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}

			// An existing selection is kept; otherwise the new torrent's file stack drives the
			// counts.
			requiredBytes = files == null ? downloadInfo.getTotalSize() : files.getEnabledBytes();
			notEnoughSpace = requiredBytes > freeBytes;

			isFat = LibTorrent.a.IsFAT(defaultFolder == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : defaultFolder);
			updateFatWarning();

			DownloadInfo.FileInfoStack stack = files == null ? downloadInfo.getFileStack() : files;
			if (stack != null) {
				setFileStack(stack);
			}
			((TextView) findViewById(R.id.add_torrent_name)).setText(downloadInfo.toString());
			if (downloadInfo.getComment() != null && downloadInfo.getComment().length() > 0) {
				((TextView) findViewById(R.id.add_torrent_comment)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.add_torrent_comment)).setText(downloadInfo.getComment());
			}
			DetailsFragment.instance.refresh();
			FilesFragment.instance.refresh();
			downloadMetadata = false;
		}
	}

	public int getDownloadId() {
		return downloadInfo.getTorrentId();
	}

	/**
	 * Expects MainView.instance to be set. It deletes the torrent by id, clears the service's
	 * metadata state and removes the list entry.
	 */
	private void deleteMetadata() {
		int[] ids = {downloadInfo.getTorrentId()};
		Log.d("delete_metadata", "Delete in addTorrent " + ids[0]);

		MainView.instance.connection.deleteTorrents(ids, 1);
		service.removeMetadata();
		MainView.instance.removeTorrent(ids[0], true);
	}


	/**
	 * Does nothing without MainView; otherwise it sends the new path for the torrent and updates
	 * the cached DownloadInfo to match.
	 */
	private void updateDownloadFolder() {
		int torrentId = downloadInfo.getTorrentId();
		if (MainView.instance != null) {
			MainView.instance.connection.sendPathCommand(10, torrentId, defaultFolder + "/");
			DownloadInfo info = MainView.getTorrents().getById(downloadInfo.getTorrentId());
			if (info != null) {
				info.setDestinationFolder(defaultFolder + "/");
			}
		}
	}

	DetailsFragment detailsFragment;

	/**
	 * Parses torrent metadata on a background thread and returns null for a null stream, a decode
	 * error or a read error.
	 */
	class MetaInfoLoader extends AsyncTask<InputStream, Void, MetaInfo.TorrentMeta> {
		@Override
		protected MetaInfo.TorrentMeta doInBackground(InputStream... params) {
			MetaInfo.TorrentMeta meta = parseMetaInfo(params);
			return meta;
		}

		protected MetaInfo.TorrentMeta parseMetaInfo(InputStream... args) {
			if (args[0] != null) {
				try {
					return new MetaInfo.TorrentMeta(null, args[0]);
				} catch (BEncoding.DecodeException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * mkdirs creates missing parents. Free space and the FAT flag are measured for the new folder
	 * while requiredBytes stays as it was, so 500 MB free against 1 GB required sets
	 * notEnoughSpace.
	 */
	public void setDefaultFolder(String path) {
		defaultFolder = path;
		File file = new File(defaultFolder);
		if (!file.exists()) {
			file.mkdirs();
		}
		freeBytes = InfoHashCodec.getFreeSpace(instance.defaultFolder);
		isFat = LibTorrent.a.IsFAT(instance.defaultFolder);
		updateFatWarning();
		notEnoughSpace = requiredBytes > freeBytes;
	}

	MoPubInterstitial interstitialAd;

	/**
	 * Latches: once true, a later false argument never resets them.
	 */
	boolean folderReady = false;
	boolean filesReady = false;
	boolean torrentReady = false;

	/**
	 * When all three are set, a magnet with non-zero measured free space and enough room starts
	 * its metadata fetch automatically.
	 */
	public void markReady(boolean mFolderReady, boolean mFilesReady, boolean mTorrentReady) {
		if (!folderReady) {
			folderReady = mFolderReady;
		}
		if (!filesReady) {
			filesReady = mFilesReady;
		}
		if (!torrentReady) {
			torrentReady = mTorrentReady;
		}
		if (folderReady && filesReady && torrentReady) {
			if (downloadInfo.isMagnet() && freeBytes != 0 && !notEnoughSpace) {
				fetchMetadata();
			}
		}
	}

	public void setDetailsFragment(DetailsFragment fragment) {
		detailsFragment = fragment;
	}

	/**
	 * Set in startTorrent when the ad can be shown; confirmAndStart and startTorrent then show it
	 * instead of calling finish.
	 */
	private boolean adReady = false;

	/**
	 * Called when the folder chooser picks a folder; the screen's state is updated first, then the
	 * details fragment shows the new path.
	 */
	@Override
	public void onFolderChanged(String folder) {
		setDefaultFolder(folder);
		if (detailsFragment != null) {
			detailsFragment.setFolder(folder);
		}
	}
}
