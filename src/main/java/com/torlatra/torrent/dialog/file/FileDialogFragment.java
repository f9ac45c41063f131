/*
 * A folder browser dialog over device storage that works in one of several modes set by its
 * arguments. In the default mode it picks a writable folder. In create-torrent mode it picks any
 * entry. In file-select mode tapping a file that matches an extension opens the add-torrent
 * screen. In add-torrent mode files are multi-checked and each checked file is sent to the client
 * service. loadDirectory rebuilds the list and header for currentPath, and checkedCount,
 * popupShowing and currentPath are shared by all the click handlers. onCreateDialog reads
 * arguments and wires listeners, but the first listing happens in onStart, because loadDirectory
 * needs getDialog().
 */
package com.torlatra.torrent.dialog.file;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.ListPopupWindow;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torlatra.atorrent.utils.FileUtils;
import com.torlatra.atorrent.utils.StorageUtils;
import com.torlatra.core.common.util.FontUtilsKtKt;
import com.torlatra.atorrent.utils.PathItem;
import com.torlatra.torrent.R;
import com.torlatra.torrent.screen.addtorrent.AddTorrent;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

public class FileDialogFragment extends DialogFragment implements DirectoryAdapter.CheckedChangeListener {

	/**
	 * Reset and then read from the "add_torrent" argument on every onCreateDialog. It turns on
	 * multiple choice, long-press checking and the send-on-positive branch.
	 */
	boolean addTorrentMode = false;

	/**
	 * Long press flips the row's check state, swaps its checkbox icon, and routes the change
	 * through onCheckedChange so the counter and buttons follow. Returning true marks the long
	 * press as handled.
	 */
	private class ItemLongClickToggleListener implements
			OnItemLongClickListener {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The new state, the inverse of what the ListView holds now.
			boolean checked = !directoryList.isItemChecked(position);

			ImageView imageView = (ImageView) view
					.findViewById(R.id.file_item_image);
			if (!checked) {
				imageView
						.setImageResource(R.drawable.ic_check_box_outline_blank_grey600_36dp);

			} else {
				imageView
						.setImageResource(R.drawable.ic_check_box_grey600_36dp);
			}

			onCheckedChange(position, checked);

			return true;
		}

	}

	/**
	 * Based on the counter, not on the ListView's own checked positions.
	 */
	private boolean hasCheckedItems() {
		return checkedCount > 0;
	}

	/**
	 * Position -1 is the reset signal sent after navigation: it zeroes the counter without
	 * touching the list, so callers clear choices first. Otherwise the counter moves by one per
	 * call, so every true must be matched by a false for it to stay right. Buttons are shown only
	 * while the counter is above zero.
	 */
	@Override
	public void onCheckedChange(int position, boolean isChecked) {
		if (!(position == -1)) {

			if (isChecked) {
				checkedCount++;
			} else {
				checkedCount--;
			}
			directoryList.setItemChecked(position, isChecked);

		} else {
			checkedCount = 0;
		}

		if (hasCheckedItems()) {
			setButtonsVisible(true);
			// When the last row gets checked, the scroll to the end is posted so it runs after the
			// current event, keeping that row in view once the buttons appear.
			if (position == directoryList.getCount() - 1) {
				directoryList.post(new Runnable() {
					@Override
					public void run() {
						directoryList.setSelection(directoryList.getCount() - 1);
					}
				});
			}

		} else {
			setButtonsVisible(false);

		}

	}

	/**
	 * Name of the synthetic first row that loadDirectory inserts; the click handler matches on it
	 * to go up one level.
	 */
	static String parentDirName = "..";
	ListView directoryList;
	DirectoryAdapter directoryAdapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.file_dialog, null);
		// The layout also holds the older picker's (FileDialog) home and select/cancel buttons.
		view.findViewById(R.id.home_dir).setVisibility(View.GONE);
		view.findViewById(R.id.select_cancel).setVisibility(View.GONE);

		MaterialDialog.Builder dialoge = new MaterialDialog.Builder(
				getActivity());

		SharedPreferences prefs = MainActivity.getPrefs(getActivity());
		// Destination folder for torrents sent in add-torrent mode. Falls back to the Download
		// folder on external storage.
		defaultFolder = prefs
				.getString(
						"default_folder",
						Environment.getExternalStorageDirectory().getPath()
								.toString()
								+ "/Download");

		// Creates the external Download folder if it is absent. The mkdir result is not checked.
		File fileDir = new File(Environment.getExternalStorageDirectory()
				.getPath().toString(), "Download");
		if (!fileDir.exists()) {
			File folder = new File(Environment.getExternalStorageDirectory()
					.getPath().toString(), "Download");
			folder.mkdir();
		}
		addTorrentMode = false;

		int animationStyle = 0;

		// Recognised argument keys are "path", "animationStyle", "fileSelect", "create_torrent",
		// "def_fold", "ext", "action" and "add_torrent". A missing "path" falls back to FileUtils'
		// default directory. With no arguments at all, currentPath stays "/".
		Bundle args = getArguments();
		if (args != null) {
			hasArguments = true;
			String path = args.getString("path");

			if (path != null) {
				currentPath = path;
			} else {
				path = FileUtils.getDefaultDirectory().getPath();

				if (path != null) {
					currentPath = path;
				}

			}
			animationStyle = args.getInt("animationStyle", 0);

			fileSelectMode = args.getBoolean("fileSelect", false);
			createTorrentMode = args.getBoolean("create_torrent", false);
			useDefaultFolder = args.getBoolean("def_fold", false);

			// Suffix that file names must end with to be listed in file-select mode.
			extensionFilter = args.getString("ext");

			if (args.containsKey("action")) {
				dialoge.title(args.getString("action"));
			}
			
			if (args.containsKey("add_torrent")) {
				addTorrentMode = args.getBoolean("add_torrent", false);
			}
		}

		// Saved "path" overrides the argument path, so a recreated dialog reopens the folder the
		// user was in.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("path"))
				currentPath = savedInstanceState.getString("path");

			// A saved "selected_files" entry immediately relaunches the add-torrent screen for
			// that file with the add-torrent request code.
			if (savedInstanceState.containsKey("selected_files")) {
				selectedFile = new File(savedInstanceState.getString("selected_files"));

				Intent intent = new Intent(getActivity(), AddTorrent.class);
				intent.setData(Uri.parse(selectedFile.getPath()));

				this.getActivity().startActivityForResult(intent,
						MainActivity.addTorrentRequestCode);
			}
		}

		Typeface type = FontUtilsKtKt.getRobotoCondensedRegular(getActivity());
		Typeface currentFolderFont = FontUtilsKtKt.getRobotoCondensedBold(getActivity());

		TextView dirText = (TextView) view.findViewById(R.id.currentDir);
		dirText.setTypeface(type);

		TextView currentFolder = (TextView) view
				.findViewById(R.id.currentFolder);
		currentFolder.setTypeface(currentFolderFont);

		// Starts empty and is filled by loadDirectory. This fragment is passed as the
		// CheckedChangeListener, so row checkbox changes also reach onCheckedChange.
		directoryAdapter = new DirectoryAdapter(getActivity(),
				R.layout.directory_item, new ArrayList<File>(), addTorrentMode,
				this);

		directoryList = (ListView) view.findViewById(R.id.directory_list);
		if (addTorrentMode) {
			directoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			directoryList.setLongClickable(true);
			directoryList.setOnItemLongClickListener(new ItemLongClickToggleListener());
		}
		directoryList.setAdapter(directoryAdapter);

		directoryList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// getCheckedItemPositions is null unless a choice mode is set, so this toggle only
				// happens in add-torrent mode. It changes the ListView alone; checkedCount moves
				// only through onCheckedChange.
				if (directoryList.getCheckedItemPositions() != null) {
					directoryList.setItemChecked(position, !directoryList
							.getCheckedItemPositions().get(position));
				}

				File file = directoryAdapter.getItem(position);

				selectedFile = file;

				// After moving to another folder, old check positions would point at different
				// rows, so add-torrent mode clears them and resets the counter.
				if (file.getName().equals(parentDirName)) {
					loadDirectory(new File(currentPath).getParentFile()
							.getPath());

					if (addTorrentMode) {
						directoryList.clearChoices();
						onCheckedChange(-1, false);
					}
				} else {
					if (file.isDirectory()) {
						loadDirectory(file.getPath());

						if (addTorrentMode) {
							directoryList.clearChoices();
							onCheckedChange(-1, false);
						}
					} else if (fileSelectMode) {
						Intent intent = new Intent(getActivity(),
								AddTorrent.class);
						intent.setData(Uri.parse(file.getPath()));
						intent.putExtra("from_main", true);
						getActivity().startActivityForResult(intent,
								MainActivity.addTorrentRequestCode);
						getActivity().overridePendingTransition(
								R.anim.scale_in, R.anim.no_animation);

					} else if (createTorrentMode) {
						((FileSelectListener) getActivity()).onPathSelected(file
								.getPath());
						// createTorrentMode reports a tapped file straight to the host activity,
						// which must implement FileSelectListener for the cast to succeed.
						FileDialogFragment.this.dismiss();
					}

				}
			}
		});

		ImageView imFolder = (ImageView) view.findViewById(R.id.def_folder);

		// Popup listing storage roots as PathItem entries, anchored to the popub_orientire view.
		popupMenu = StorageUtils.createPathPopup(getActivity(),
				view.findViewById(R.id.popub_orientire));

		popupMenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PathItem item = (PathItem) parent.getAdapter().getItem(position);
				String path = item.getPath();
				loadDirectory(path);

				if (addTorrentMode) {
					directoryList.clearChoices();
					onCheckedChange(-1, false);
				}
				
				popupMenu.dismiss();
			}
		});

		// Keeps popupShowing false however the popup closes, whether from an item click, an
		// outside tap or showPopupMenu.
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupShowing = false;
			}
		});

		imFolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});

		// The new-folder button is only shown outside file-select and create-torrent modes.
		if (!(fileSelectMode || createTorrentMode)) {
			ImageView newFolder = (ImageView) view
					.findViewById(R.id.new_folder);
			newFolder.setVisibility(View.VISIBLE);
			newFolder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final EditText nameInput = new EditText(getActivity());
					nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

					final MaterialDialog newFolderDialog = new MaterialDialog.Builder(
							getActivity())
							.title(R.string.create_new_folder)
							.customView(nameInput, false)
							.positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									String newFolderName = nameInput.getText()
											.toString();
									File newFolder = new File(currentPath,
											newFolderName);
									// Also opens the folder when it already exists, so re-entering
									// an existing name still navigates to it.
									if (newFolder.mkdir() || newFolder.isDirectory())
										loadDirectory(newFolder.getPath());
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
									dialog.cancel();
								}
							}).show();

					nameInput.setOnEditorActionListener(new OnEditorActionListener() {

								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {
									if (actionId == EditorInfo.IME_ACTION_DONE) {
										File newFolder = new File(currentPath,
												nameInput.getText().toString());
										// Unlike the OK button, the Done key only opens the folder
										// if mkdir created it, but it closes the name dialog
										// either way.
										boolean success = newFolder.mkdir();
										if (success)
											loadDirectory(newFolder.getPath());

										newFolderDialog.cancel();
									}
									// Returning false leaves the IME action unconsumed.
									return false;
								}
							});
				}
			});
		}

		// Button for moving up to the parent directory
		ImageView upDir = (ImageView) view.findViewById(R.id.up_dir);

		upDir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getParentFile is null at the filesystem root, which gets a toast instead of
				// navigation.
				File parent = new File(currentPath).getParentFile();
				if (parent != null) {
					loadDirectory(parent.getPath());
					directoryList.clearChoices();
					if (addTorrentMode) {
						onCheckedChange(-1, false);
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.no_parent_folder),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		dialoge.positiveText(R.string.select).negativeText(R.string.cancel)
				.customView(view, false)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
				 // Three outcomes. With checked rows, each checked regular file is sent as message
				 // code 20, carrying its absolute path, defaultFolder plus "/", and is_scaned
				 // false; checked directories are skipped. Otherwise create-torrent mode returns
				 // currentPath. Otherwise currentPath is returned only if StorageUtils says it is
				 // writable.
				 if (hasCheckedItems()) {
					 for (int i = 0; i < directoryList.getCount(); i++) {

						if (directoryList.isItemChecked(i)) {
							File file = directoryAdapter.getItem(i);
							if (file.isFile()) {

								Message m = Message.obtain(null, 20);
								m.getData().putString("torrent_file",
										file.getAbsolutePath());

								m.getData().putString("destinationFolder",
										defaultFolder + "/");
								m.getData().putBoolean("is_scaned", false);
								MainActivity.instance.clientService.sendMessage(m);

							}
						}
					}

					FileDialogFragment.this.dismiss();
				} else if (createTorrentMode) {
					((FileSelectListener) getActivity())
							.onPathSelected(currentPath);
					FileDialogFragment.this.dismiss();

				} else {

					if (StorageUtils.isWritable(new File(currentPath))) {

						((FileSelectListener) getActivity())
								.onPathSelected(currentPath);
						FileDialogFragment.this.dismiss();
					} else {
						// The picker stays open after this notice so another folder can be chosen.
						new MaterialDialog.Builder(
								getActivity())
								.content(R.string.not_have_write)
								.positiveText(R.string.ok)
								.callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(
											MaterialDialog dialog) {
										dialog.cancel();
									}
								}).show();
					}
				}

					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						 FileDialogFragment.this.dismiss();
					}
				});

		Dialog dialog = dialoge.build();

		// While the storage popup is showing, Back closes it and is consumed so the dialog stays.
		// Otherwise returning false lets the dialog handle the key.
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupShowing) {
						showPopupMenu();
						return true;

					}
				}

				return false;

			}
		});

		// A value of 0 means the argument was absent, so the window keeps its default animations.
		if (animationStyle != 0) {
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			params.windowAnimations = animationStyle;
		}

		return dialog;
	}

	private boolean popupShowing = false;
	private ListPopupWindow popupMenu;

	/**
	 * The first listing happens here because loadDirectory writes the header through getDialog().
	 * It also rescans currentPath on every start. In file-select mode the buttons start hidden,
	 * because tapping a file is the action.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (fileSelectMode)
			setButtonsVisible(false);

		loadDirectory(currentPath);
	}

	/**
	 * Shows or hides MaterialDialog's own positive and negative button views, looked up by its
	 * ids.
	 */
	private void setButtonsVisible(boolean visible) {
		if (visible) {
			getDialog().findViewById(R.id.md_buttonDefaultNegative).setVisibility(
					View.VISIBLE);
			getDialog().findViewById(R.id.md_buttonDefaultPositive).setVisibility(
					View.VISIBLE);
		} else {
			getDialog().findViewById(R.id.md_buttonDefaultNegative).setVisibility(
					View.GONE);
			getDialog().findViewById(R.id.md_buttonDefaultPositive).setVisibility(
					View.GONE);
		}
	}

	String defaultFolder;
	boolean hasArguments = false, useDefaultFolder = false;

	/**
	 * The folder being shown. loadDirectory updates it, it is saved in onSaveInstanceState, and
	 * the positive button returns it.
	 */
	String currentPath = "/";
	boolean fileSelectMode = false, createTorrentMode = false;
	private String extensionFilter = "";

	File selectedFile = null;
	/**
	 * Number of checked rows in add-torrent mode, changed only by onCheckedChange.
	 */
	int checkedCount = 0;

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("path", currentPath);
	}

	/**
	 * listFiles returns null for unreadable or non-directory paths, leaving only the ".." row.
	 * Create-torrent mode lists every entry. Other modes list directories, and in file-select mode
	 * also files ending in extensionFilter.
	 */
	protected void loadDirectory(String loadPath) {

		File newPath = new File(loadPath);

		Log.i("path", loadPath + " - to write " + newPath.canWrite()
				+ " - to read " + newPath.canRead());

		directoryAdapter.clear();

		File[] files = newPath.listFiles();

		if (createTorrentMode) {
			if (files != null) {
				for (File f : files) {
					directoryAdapter.add(f);
				}
			}
		} else {
			// Put all directories first
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory())
						directoryAdapter.add(f);
				}
			}

			if (fileSelectMode) {

				File[] files_with_ext;

				files_with_ext = newPath.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String s) {
						return s.endsWith(extensionFilter);
					}
				});

				// Add all files with the desired extension next
				if (files_with_ext != null) {
					for (File f : files_with_ext) {
						if (!f.isDirectory()) {
							directoryAdapter.add(f);
						}
					}
				}
			}
		}
		// Directories first, then a case-insensitive name order, so directory "b", directory "A"
		// and file "c.torrent" become A, b, c.torrent.
		directoryAdapter.sort(new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				return compareFiles(lhs, rhs);

			}

			public int compareFiles(File lhs, File rhs) {
				if (lhs.isDirectory() == rhs.isDirectory())
					return lhs.getName().toLowerCase()
							.compareTo(rhs.getName().toLowerCase());
				else {
					return lhs.isDirectory() ? -1 : 1;
				}
			}
		});

		// Inserted after sorting so ".." is always row 0. It is skipped at the root, which has no
		// parent.
		if (newPath.getParentFile() != null) {
			directoryAdapter.insert(new File(".."), 0);
		}
		directoryAdapter.notifyDataSetChanged();

		// Show the parent path (ending with /) and the current folder name
		currentPath = loadPath;
		String parent = newPath.getParent();
		// For "/storage/emulated/0/Download" the header shows "/storage/emulated/0/" and
		// "Download". At "/" the parent is null, so the header text is null and the folder name is
		// "/".
		if (parent != null && !parent.endsWith("/"))
			parent += "/";
		TextView parentDir = (TextView) getDialog().findViewById(
				R.id.currentDir);
		parentDir.setText(parent);

		String folderName = parent == null ? "/" : newPath.getName();
		TextView currentFolder = (TextView) getDialog().findViewById(
				R.id.currentFolder);
		currentFolder.setText(folderName);

	}

	/**
	 * Callback that the hosting activity must implement; the dialog casts getActivity() to it in
	 * create-torrent and folder-selection paths.
	 */
	public interface FileSelectListener {
		void onPathSelected(String path);
	}

	/**
	 * Toggles the storage popup. On dismissal the flag is cleared by the dismiss listener rather
	 * than here.
	 */
	private void showPopupMenu() {
		Log.d("popubmenu", "showPopubMenu: " + popupShowing);
		if (popupShowing) {
			popupMenu.dismiss();
		} else {
			popupMenu.show();
			popupShowing = true;
		}
	}
}
