/*
 * Lets the user build a new torrent from a chosen file or folder. The change button opens a
 * FileDialogFragment, and the chosen path comes back through onPathSelected, which fills the path
 * and name fields and shows the file count and total size. TorrentCreator is connected in onStart
 * and disconnected and dropped in onStop, so it is live only while the activity is visible. The
 * create menu item reads the form, keeps the tracker lines that pass FileUtils.isValidUrl, passes
 * everything to the creator and closes the activity.
 */
package com.torlatra.torrent.screen.createtorrent;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatra.atorrent.utils.FileUtils;
import com.torlatra.torrent.format.ByteSize;
import com.torlatra.torrent.R;
import com.torlatra.torrent.clientservice.TorrentCreator;
import com.torlatra.torrent.dialog.file.FileDialogFragment;
import com.torlatra.torrent.screen.AdvertisementActivity;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.File;
import java.util.ArrayList;

public class CreateTorrentActivity extends AdvertisementActivity implements FileDialogFragment.FileSelectListener
{
	public static int initialValue = 347;
	/**
	 * The result code of the older picker (FileDialog) when it returns the path to make a torrent of.
	 */
	public static final int pathResultCode = 403;
	
	TextView folderView;
	TorrentCreator torrentCreator;
	File sourceFile;
	Spinner pieceSizeSpinner;
	Menu optionsMenu;
	String[] pieceSizeValues;
	@Override	
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme and orientation are set before super.onCreate so that they take effect before
		// any view is inflated.
		if (MainActivity.themeType == 1)
			setTheme(R.style.Theme_aTorrent_Dark);
		else
			setTheme(R.style.Theme_aTorrent_Light);
		
		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.activity_create_torrent);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		folderView = (TextView) findViewById(R.id.files_folder);
		Button button = (Button) findViewById(R.id.change_button);
		
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				FileDialogFragment dialogFragment = new FileDialogFragment();
				
				Bundle args = new Bundle();
				args.putString("action", getResources().getString(R.string.select_source).toString());
				
				// The picker starts in the saved "default_folder" preference, or in the Download
				// folder of external storage when none is saved.
				String path =  MainActivity.getPrefs(CreateTorrentActivity.this).getString("default_folder", Environment.getExternalStorageDirectory().getPath().toString() + "/Download");

				args.putString("path", path);
				args.putBoolean("create_torrent", true);
				dialogFragment.setArguments(args);
				
				dialogFragment.show(getSupportFragmentManager(), "FileDialogFragment");
			}
		});
		
		// The values array must match pieces_size_text in order and length, because the spinner
		// position picked from the text array is used as the index into this one.
		pieceSizeValues = getResources().getStringArray(R.array.pieces_size_values);
		pieceSizeSpinner = (Spinner) findViewById(R.id.pieces_size);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.pieces_size_text, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pieceSizeSpinner.setAdapter(adapter);
		
		// The tracker box is prefilled from the "autotrackers" preference, and is empty when that
		// preference is not set.
		String autoTrackers = MainActivity.getPrefs(this).getString("autotrackers", "");
		EditText editTracker = (EditText) findViewById(R.id.tracker_edit);
		editTracker.setText(autoTrackers);

		torrentCreator = new TorrentCreator(this);
	}

	@Override
	protected void onStart() {
		// Recreated when null because onStop clears this field.
		if(torrentCreator == null)
			torrentCreator = new TorrentCreator(this);
		torrentCreator.connect();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(torrentCreator != null)
			torrentCreator.disconnect();
		// The field is cleared after disconnecting, so the next onStart builds a fresh creator.
		torrentCreator = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.create_torrent, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        // Handle item selection
        switch (item.getItemId()) 
        {
            case R.id.create_torrent:
            	
            	// The path comes from the text in folderView, which is set by onPathSelected or
            	// restored after recreation.
            	String filePath = folderView.getText().toString();
				sourceFile = new File(filePath);
            	
				// When the path does not exist, only a toast is shown and the activity stays open
				// so the user can pick a source.
				if(sourceFile.exists())
				{
					String trackers = "";
					EditText editText = (EditText) findViewById(R.id.tracker_edit);
					String [] allTrackers = editText.getText().toString().split("((\\s)|(\\n))+");
					ArrayList<String> checked = new ArrayList<String>();
					for(String tracker : allTrackers)
					{
						if(FileUtils.isValidUrl(tracker))
						{
							trackers += tracker + " ";
							checked.add(tracker);
						}
					}

					String[] checkedTrackers = checked.toArray(new String[checked.size()]);
					
					editText = (EditText) findViewById(R.id.web_seeds_edit);
					// Web seeds are split the same way but passed on without the URL check used
					// for trackers.
					String [] httpSeeds = editText.getText().toString().split("((\\s)|(\\n))+");
					
					editText = (EditText) findViewById(R.id.comment_edit);
					String comment = editText.getText().toString();
					
					editText = (EditText) findViewById(R.id.name_edit);
					String name = editText.getText().toString();
					
					// The parent folder of the source is passed as the second argument. The piece
					// size is parsed from the values entry at the spinner position, so a
					// non-numeric entry would throw NumberFormatException.
					torrentCreator.createTorrent(filePath, sourceFile.getParent(), name, checkedTrackers, httpSeeds, comment, Integer.parseInt(pieceSizeValues[pieceSizeSpinner.getSelectedItemPosition()]));
					// The activity closes as soon as the request is handed off; it does not wait
					// for the creation to finish.
					this.finish();
				}
				else
				{
					Toast.makeText(this, "torrent no created: select source folder or file", Toast.LENGTH_SHORT).show();
				}
            	
                return true;
        }
        // Every other menu item is also reported as handled.
        return true;
    }
	
	private void updateSourceInfo(String path)
	{
		File file = new File(path);

		// fileCount is reset before calculateSize because that method adds one for each regular
		// file it finds.
		if (file.isDirectory()) {
			fileCount = 0;
			totalSize = calculateSize(file);
		} else {
			fileCount = 1;
			totalSize = file.length();
		}

		((TextView) findViewById(R.id.files_count)).setText(getString(R.string.create_torrent_files_count, fileCount));
		((TextView) findViewById(R.id.files_size)).setText(ByteSize.Factory.of(totalSize, 3).format());
		((LinearLayout) findViewById(R.id.files_info_layout)).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path text is saved, so after a restore the count and size panel is not
		// recomputed until a new path is picked.
		outState.putString("path", folderView.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("path");
		folderView.setText(path);
	}

	long totalSize = 0;
	int fileCount = 0;
	
	/**
	 * Sums file lengths recursively and adds one to fileCount for each regular file found. For
	 * example, a folder holding a.txt (10 bytes) and sub/b.txt (5 bytes) returns 15 and adds 2 to
	 * the count. A missing path returns 0, and so does a folder whose listFiles() returns null.
	 */
	private long calculateSize(File pathFile)
	{
		long result = 0;
		if(!pathFile.exists())
			return result;

		Log.i("select_dir", pathFile.getPath());
		File[] files = pathFile.listFiles();
		if (files == null) {
			return result;
		}
		for(int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				result += calculateSize(files[i]);
			}
			else
			{
				result += files[i].length();
				fileCount++;
			}
		}
		return result;
	}
	
	@Override
	public void onPathSelected(String path) {
		folderView.setText(path);
		updateSourceInfo(path);

		((EditText) findViewById(R.id.name_edit)).setText(new File(path).getName());
	}
}
