/*
 * An activity that browses device folders and hands a chosen directory back to its caller, or
 * queues checked torrent files for download. onCreate reads intent extras and any saved state to
 * set the mode flags and the start path. It then builds toolbar buttons for home, the default
 * folder, extra storage volumes and, in plain folder mode, a new-folder action, and ends by
 * calling listDirectory. listDirectory refills the adapter and updates currentPath, which every
 * button and the select handler read. The adapter reports checkbox changes through
 * onCheckedChange, which keeps selectedCount in step with the list's checked rows.
 */
package com.torlatra.torrent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.torlatra.atorrent.utils.FileUtils;
import com.torlatra.atorrent.utils.FolderUtils;
import com.torlatra.torrent.dialog.file.DirectoryAdapter;
import com.torlatra.torrent.screen.addtorrent.AddTorrent;
import com.torlatra.torrent.screen.createtorrent.CreateTorrentActivity;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileDialog extends Activity implements DirectoryAdapter.CheckedChangeListener {

	/**
	 * Name of the synthetic first row that listDirectory inserts whenever the listed folder has a
	 * parent.
	 */
	static String PARENT_DIR_NAME = "..";
	
	/**
	 * Starts at the root, then is overwritten by the intent's path, by saved state and by each
	 * listDirectory call.
	 */
	String currentPath = "/";

	DirectoryAdapter adapter;
	ListView listView;
	boolean fileSelectMode = false;
	boolean createTorrentMode = false;
	boolean launchedFromIntent = false;
	boolean useDefaultFolder = false;
	boolean addTorrentMode;
	String extensionFilter = "";
	String defaultFolder;
	
	/**
	 * Set only when restored state holds a "selected_files" key; its path is then passed to
	 * AddTorrent as intent data.
	 */
	File selectedFiles = null;
	/**
	 * Raised and lowered by onCheckedChange and reset to 0 on a clear; hasSelection and the select
	 * handler depend on it matching the checked rows.
	 */
	int selectedCount = 0;


	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", currentPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 302 from AddTorrent is passed unchanged to this activity's caller. Any other
		// code only closes the dialog when the data asks to proceed. With null data, proceed is
		// false, so the fallback tab of 1 is never used.
		if(requestCode == MainActivity.addTorrentRequestCode)
		{
			if(resultCode == 302)
			{
				setResult(302, data);
				finish();
			}
			else
			{
				boolean proceed = data != null ? data.getBooleanExtra("proceed", false) : false;
				int tab = data != null ? data.getIntExtra("show_tab", 0) : 1;
				Log.i("show tab", "tab: " + tab);
				if(proceed)
				{
					finish();
					MainView.instance.showTab(tab);
				}
			}
		}
	}
	

	final boolean hasSelection() {
		return selectedCount > 0;
	}
	

	
	@Override
	public void onCheckedChange(int position, boolean selected) {
		
		// A position of -1 means "clear all": the count drops to 0 without touching row check
		// states. Example: check rows 2 and 5 (count 2), uncheck 5 (count 1, bar stays), uncheck 2
		// (count 0, bar hidden).
		if(position != -1)
		{
			if (selected) {
				selectedCount++;
			} else {
				selectedCount--;
			}
			listView.setItemChecked(position, selected);
		}
		else
			selectedCount = 0;
		
		
		if (hasSelection()) {
			findViewById(R.id.select_cancel).setVisibility(View.VISIBLE);
			// The scroll is posted to the list's message queue, so it runs after the select/cancel
			// bar's visibility change has been queued.
			if(position == listView.getCount() - 1)
				listView.post(new ScrollToEndTask(this));

		} else {
			findViewById(R.id.select_cancel).setVisibility(View.GONE);
		}

	}

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before setContentView and super.onCreate, or the inflated
		// views would not pick it up.
		if (MainActivity.themeType == 1)
			setTheme(com.torlatra.torrent.R.style.Theme_aTorrent_Dark_Dialog);
		else
			setTheme(com.torlatra.torrent.R.style.Theme_aTorrent_Light_Dialog);
		setContentView(R.layout.file_dialog);

		super.onCreate(savedInstanceState);

		SharedPreferences prefs = MainActivity.getPrefs(this);
		// Falls back to the Download folder on primary external storage; the next lines create
		// that folder when it is missing.
		defaultFolder = prefs.getString("default_folder", Environment.getExternalStorageDirectory().getPath().toString() + "/Download");
			
		File downFolder = new File(Environment.getExternalStorageDirectory().getPath().toString(), "Download");
		if(!downFolder.exists())
		{
			downFolder.mkdir();
		}


		addTorrentMode = false;
		Intent intent = getIntent();
		if (intent != null) {
			launchedFromIntent = true;
			String path = intent.getStringExtra("path");
			
			
			// An explicit "path" extra wins; otherwise the start folder comes from
			// FileUtils.getDefaultDirectory.
			if (path != null) {
				currentPath = path;
			}
			else
			{
				path = FileUtils.getDefaultDirectory().getPath();
				
				if(path != null)
				{
					currentPath = path;
				}
			}

			fileSelectMode = intent.getBooleanExtra("fileSelect", false);
			createTorrentMode = intent.getBooleanExtra("create_torrent", false);
			useDefaultFolder = intent.getBooleanExtra("def_fold", false);
			// Stays null when the caller sends no "ext" extra.
			extensionFilter = intent.getStringExtra("ext");
			
			
			
			if(intent.hasExtra("action"))
				setTitle(intent.getStringExtra("action"));

			if(intent.hasExtra("add_torrent"))
				addTorrentMode = intent.getBooleanExtra("add_torrent", false);
		}

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("path")) {
				currentPath = savedInstanceState.getString("path");
			}

			// A restored "selected_files" entry relaunches AddTorrent for that file, and the reply
			// arrives in onActivityResult.
			if (savedInstanceState.containsKey("selected_files")) {
				selectedFiles = new File(savedInstanceState.getString("selected_files"));
				Intent addIntent = new Intent(this, AddTorrent.class);
				addIntent.setData(Uri.parse(selectedFiles.getPath()));
				startActivityForResult(addIntent, MainActivity.addTorrentRequestCode);
			}
		}

		// The adapter starts empty and is filled by listDirectory; the boolean flag is true only
		// in add-torrent mode.
		if(addTorrentMode)
			adapter = new DirectoryAdapter(this, R.layout.directory_item, new ArrayList<File>(), true, this);
		else
			adapter = new DirectoryAdapter(this, R.layout.directory_item, new ArrayList<File>(), false, this);

		listView = (ListView) findViewById(R.id.directory_list);
		// The shared layout's new-folder button is FileDialogFragment's; this picker adds its own.
		findViewById(R.id.new_folder).setVisibility(View.GONE);

		listView.setAdapter(adapter);

		
		if(addTorrentMode)
		{
			// Only add-torrent mode allows multiple checked rows and long presses.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			listView.setLongClickable(true);
			listView.setOnItemLongClickListener(new FileItemLongClickListener(this));
		}
		
		listView.setOnItemClickListener(new FileItemClickListener(this));
		

		final Button selectButton = (Button) findViewById(R.id.select);

		ImageView HomeFolderButton = (ImageView)findViewById(R.id.home_dir);
		HomeFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the primary storage root when it is writable, otherwise the "allfiles"
				// folder inside the app's external files directory; shows a toast when no storage
				// is mounted.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				{
					File f = new File(Environment.getExternalStorageDirectory().getPath());
					if(f.canWrite())
						listDirectory(f.toString());
					else
						listDirectory(getExternalFilesDir(null) + "/allfiles");
				}
				else
					Toast.makeText(FileDialog.this, getString(R.string.no_sd_mounted), Toast.LENGTH_SHORT).show();
			}

		});
		
		ImageView defaultFolderButton = (ImageView) findViewById(R.id.def_folder);
		defaultFolderButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				listDirectory(defaultFolder);
			}
		});

	
		LinearLayout tb = (LinearLayout) findViewById(R.id.tool_bar);

		// makes sure the app's external files directory exists
		getExternalFilesDir(null);
		// Adds one toolbar button per extra storage volume, skipping the primary one. A volume
		// root that fails the write probe falls back to the app's own folder on that volume,
		// created if needed, and the volume is dropped if that also fails.
		String storeges[] = FolderUtils.getStorageDirectories();
		String dirpath = "";
		boolean open = false;
		if(storeges != null && storeges.length > 0)
		{
			File sdFolder = Environment.getExternalStorageDirectory();
			for (String dir : storeges)
			{
				if(sdFolder != null && sdFolder.getAbsolutePath().equals(dir))
					continue;
				
				dirpath = dir;
				Log.d("ext_storage", "storege : " + dir);

				open = canWriteDirectory(new File(dir));
				if(!open)
				{
					// fall back to the app's own folder on that storage
					dirpath = dir + "/Android/data/com.torlatra.torrent/files/allfiles";
					File f = new File(dirpath);
					if(!f.exists()) f.mkdirs();
					open =  canWriteDirectory(f);
				}
				
				if(open)
				{
					ImageView sdButton = new ImageView(this);
					if (MainActivity.themeType == 1)
						sdButton.setImageResource(R.drawable.ic_menu_to_sd_dark);
					else
						sdButton.setImageResource(R.drawable.ic_menu_to_sd);
					// dirpath is reassigned on each loop pass, so each button carries its own path
					// in its tag and the click handler reads it back from there.
					sdButton.setTag(dirpath);
					sdButton.setLayoutParams(HomeFolderButton.getLayoutParams());
					sdButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							String path = (String)v.getTag();

							listDirectory(path);
						}
					});
					tb.addView(sdButton);
				}
			}
		}

		
		// The new-folder button is offered only when picking a destination folder, not in
		// file-select or create-torrent mode.
		if(!fileSelectMode && !createTorrentMode)
		{
			ImageView createFolderButton = new ImageView(this);
			if (MainActivity.themeType == 1)
				createFolderButton.setImageResource(R.drawable.ic_menu_new_folder);
			else
				createFolderButton.setImageResource(R.drawable.ic_menu_new_folder);
			createFolderButton.setLayoutParams(defaultFolderButton.getLayoutParams());
			createFolderButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) {
					AlertDialog.Builder b = new AlertDialog.Builder(FileDialog.this);
					b.setTitle(getString(R.string.create_new_folder));
					b.setMessage(getString(R.string.input_name));
					final EditText et = new EditText(FileDialog.this);
					et.setImeOptions(EditorInfo.IME_ACTION_DONE);

					b.setView(et);

					b.setPositiveButton(getString(R.string.ok), new CreateFolderOkListener(this, et));

					b.setNegativeButton(getString(R.string.cancel), new CreateFolderCancelListener(this));

					final android.app.AlertDialog dialog = b.show();
					// The editor listener is attached after show() because it needs the dialog
					// instance that show() returns.
					et.setOnEditorActionListener(new CreateFolderEditorActionListener(this, et, dialog));
					}
				}
			);
			tb.addView(createFolderButton);
		}


		ImageView upDir = (ImageView)findViewById(R.id.up_dir);
		upDir.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					// getParentFile is null at the filesystem root, so "/" shows a toast instead
					// of navigating.
					File parent_folder = new File(currentPath).getParentFile();
					
		            if(parent_folder != null) 
		            {
		                listDirectory(parent_folder.getPath());
		                listView.clearChoices();
		            } else {

		                Toast.makeText(FileDialog.this, getString(R.string.no_parent_folder), Toast.LENGTH_SHORT).show();

		            }
	            
	        	}
	    	}
		);
		
		selectButton.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						Intent i = new Intent();
						// Each checked row that is a regular file becomes one message with what
						// 20, carrying its absolute path and defaultFolder plus "/" as
						// destination; checked folders and the ".." row are skipped.
						if(hasSelection())
						{
							((App)getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("AddTorrent").setAction("MultiAddTorrents").setLabel("torrentfiles count: " + selectedCount).build());
							for(int pos = 0; pos < listView.getCount(); pos++)
							{
								if(listView.isItemChecked(pos))
								{
									File f = (File)adapter.getItem(pos);
									if(!f.isFile())
										continue;

										Message msg = Message.obtain(null, 20);
										msg.getData().putString("torrent_file", f.getAbsolutePath());
										msg.getData().putString("destinationFolder", defaultFolder + "/");
										msg.getData().putBoolean("is_scaned", false);
										MainView.instance.client.sendMessage(msg);
									
								}
							}
						}
						
						i.putExtra("path", currentPath);
						
						// Create-torrent mode returns the path without a write check. The other
						// modes require a writable folder and pick the result code by
						// useDefaultFolder. An unwritable folder shows an alert and keeps the
						// dialog open.
						if(createTorrentMode)
						{
							setResult(CreateTorrentActivity.pathResultCode, i);
							
							finish();
						}
						else
						{
							if(canWriteDirectory(new File(currentPath)))
							{
								if(!useDefaultFolder)
								{
									i.putExtra("rememberValue", true);
									setResult(AddTorrent.folderResultCode, i);
								}
								else
									setResult(PreferenceView.REQUEST_CODE_PATH, i);
								
								finish();
							}
							else
							{
								AlertDialog.Builder b = new AlertDialog.Builder(FileDialog.this);
								b.setMessage(getString(R.string.not_have_write));
								b.setPositiveButton(getString(R.string.ok), new DialogDismissListener(this));
								
								AlertDialog alert = b.create();
								alert.show();
							}
						}
						
	
					}
				}
			);

		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	
				finish();
	
			}
		});
		

		// In file-select mode the select/cancel bar starts hidden, and onCheckedChange later shows
		// it.
		if(fileSelectMode)
			findViewById(R.id.select_cancel).setVisibility(View.GONE);
		listDirectory(currentPath);
	}

	protected void listDirectory(String dirPath) {
		File path = new File(dirPath);
		Log.i("path", dirPath + " - to write " + path.canWrite() + " - to read " + path.canRead());

		// Clearing both the adapter and the choices keeps check positions from a previous folder
		// from applying to new rows.
		adapter.clear();
		listView.clearChoices();

		// listFiles returns null for an unreadable folder, leaving only the ".." row.
		File[] files = path.listFiles();


		// Create-torrent mode lists every entry. Other modes list folders, plus, in file-select
		// mode, non-folder entries that pass ExtensionFileFilter.
		if(createTorrentMode)
		{
			if(files != null)
				for(File f : files)
				{

					adapter.add(f);
				}	
		}
		else
		{
			if(files != null)
				for(File f : files)
				{
	
					if(f.isDirectory())
					{
						adapter.add(f);
					}
				}
	
			if(fileSelectMode)
			{
				File[] filez = path.listFiles(new ExtensionFileFilter(this));
				if(filez != null)
					for(File f : filez)
					{
						if(!f.isDirectory())
							adapter.add(f);
					}	
			}
		}
		
		adapter.sort(new FileSortComparator(this));

		// The ".." row is inserted after sorting so it always stays first.
		if(path.getParentFile() != null)
			adapter.insert(new File(PARENT_DIR_NAME), 0);

		adapter.notifyDataSetChanged();

		currentPath = dirPath;

		// Example: "/storage/emulated/0/Download" shows "/storage/emulated/0/" above the folder
		// name "Download". For "/" the parent is null, so the header text is null and the name is
		// "/".
		String dir = path.getParent();
		if ((dir != null) && !dir.endsWith("/"))
		{
			dir += "/";
		}


		final TextView selectedFile = (TextView) findViewById(R.id.currentDir);
		selectedFile.setText(dir);

		String dirName = dir == null ? "/" : path.getName();

        final TextView currentFolder = (TextView) findViewById(R.id.currentFolder);
        currentFolder.setText(dirName);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	// checks writability by creating and deleting a probe file
	public static boolean canWriteDirectory(File dir) {
		boolean random = false;

		// True only for an existing, writable directory in which the probe file
		// "testFile.aTorrent" could be created. An already present probe makes createNewFile
		// return false, so the result is false.
		if(dir.isDirectory() && dir.canWrite())
		{
			File test = new File(dir, "testFile.aTorrent");

			try {
				if(!test.createNewFile())
					return random;
			} catch (IOException e) {
				e.printStackTrace();
				return random;
			}

			test.delete();

			random = true;
		}

		return random;
	}

}
