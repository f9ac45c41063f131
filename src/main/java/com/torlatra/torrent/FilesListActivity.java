/*
 * Lists a download's files from the "files" parcel, in one of two modes chosen by the
 * "isSelecting" extra. In selecting mode, the select-all and deselect-all icons set every item's
 * enabled flag. OK returns the adapter's files as RESULT_OK, and Cancel finishes with the default
 * cancelled result. Otherwise, both bars are hidden and a FileItemClickListener is attached.
 * openFileInfo joins destinationFolder with an item's path and passes the result to scanAndOpen.
 */
package com.torlatra.torrent;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.torlatra.bitTorrent.DownloadInfo.FileInfoPack;
import com.torlatra.bitTorrent.DownloadInfo.FileInfoStack;
import com.torlatra.torrent.utils.FileInfoPackEx;

import java.io.File;
import java.util.ArrayList;

public  class FilesListActivity extends Activity  {
	boolean 		selecting = false;
	FileInfoAdapter adapter;
	Handler 		handler = new Handler();
	String			destinationFolder;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multiselect, menu);
		return true;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    

    
		setContentView(R.layout.download_content_view);
		    
		// Without the extra, the screen opens in selection mode.
		selecting = getIntent().getBooleanExtra("isSelecting", true);		    
		destinationFolder  = getIntent().getStringExtra("destinationFolder");
			FileInfoStack fileStack = (FileInfoStack)getIntent().getParcelableExtra("files");
			    
		ListView list = (ListView)findViewById(R.id.list);
		    
		if (!selecting) {
			findViewById(R.id.button_bar).setVisibility(View.GONE );
				findViewById(R.id.tool_bar).setVisibility(  View.GONE );
		} else	{
			((ImageView)findViewById(R.id.select_all)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Reads the adapter field at click time; it is assigned further down in
					// onCreate, before any click can arrive. Every item must be a FileInfoPackEx.
					for (int i = 0; i < adapter.getCount(); i++) {
						((FileInfoPackEx)adapter.getItem(i)).setEnabled(true);
					}
						// A single notify after the loop redraws all rows at once.
						adapter.notifyDataSetChanged();
				}
			});
				((ImageView)findViewById(R.id.deselect_all)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						for (int i = 0; i < adapter.getCount(); i++) {
							((FileInfoPackEx)adapter.getItem(i)).setEnabled(false);
						}
						adapter.notifyDataSetChanged();
					}
				});
				((Button)findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent resultIntent = new Intent();
						// Results go back under the same "files" key that the incoming intent
						// used.
						resultIntent.putExtra("files", adapter.getFiles());
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				});
				((Button)findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		}
		    
		// Built with an empty list and filled by setFiles once the list is attached.
		adapter = new FileInfoAdapter(this, R.layout.file_info_item, new ArrayList<FileInfoPackEx>(), selecting, destinationFolder);
		    
 
			list.setAdapter(adapter);
    
		    
			adapter.setFiles(fileStack);
			    
		// without selection a click on a file opens it
		if (!selecting) {
				list.setOnItemClickListener(new FileItemClickListener(this));
			}
	}
	
	void openFileInfo(FileInfoPack item) {
		// Plain concatenation, so the separator must come from one side; for example,
		// "/sdcard/dl/" + "a/b.mp4".
		FilesListActivity.scanAndOpen(destinationFolder + item.getPath(), item.getEnabled(), this, handler);
	}
	
	public static void scanAndOpen(String path, boolean selected, Activity activity, Handler handler) {
		File file = new File(path);
			boolean exists = file.isFile() || file.isDirectory();
			if (exists) {
				Uri uri = Uri.parse("file://" + path);
				MediaScanOpener scanner =
			       new MediaScanOpener(uri, selected, activity, handler);
					// The connection is stored on the opener before connect(), so it is in place
					// by the time the scanner calls the opener back.
					scanner.scanner = new MediaScannerConnection(activity, scanner );
				scanner.scanner.connect();
			} else {
				handler.post(new FileNotFoundNotifier(activity));
			}
	}
	
	
}
