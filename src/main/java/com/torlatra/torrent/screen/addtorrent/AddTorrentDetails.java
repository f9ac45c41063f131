/*
 * Shows and edits the download options on the add-torrent details tab: destination folder,
 * required and free space, creation date, file-selection count, and the sequential and queued
 * switches. It reads and writes shared state on the static AddTorrent.currentInstance and
 * registers itself with the host in onAttach, so the activity can call updateSelectionInfo,
 * refreshTorrentInfo and setDestinationPath. The folder can change through a file dialog, the
 * system document-tree picker handled in onActivityResult, or a special-folder popup; the picker
 * and popup results are stored on the activity and the labels are then redrawn. The checkbox
 * values are only kept in fields and read back through isSequential and isQueued.
 */
package com.torlatra.torrent.screen.addtorrent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import androidx.fragment.app.Fragment;
import androidx.documentfile.provider.DocumentFile;
import androidx.appcompat.widget.ListPopupWindow;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlatra.atorrent.utils.FolderItem;
import com.torlatra.atorrent.utils.FolderUtils;
import com.torlatra.torrent.format.ByteSize;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.R;
import com.torlatra.torrent.dialog.file.FileDialogFragment;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.File;

public class AddTorrentDetails extends Fragment {

    /**
     * Static handle to the most recently created details fragment, assigned in onCreate;
     * onActivityCreated reaches updateSelectionInfo through it.
     */
    static AddTorrentDetails instance;



    /**
     * Both flags start false and change only from their checkbox listeners.
     */
    private boolean sequential = false;
    private boolean queued = false;
    private DownloadInfo torrentInfo;

    private ListPopupWindow folderPopup;
    /**
     * Null until onActivityCreated caches getView(); every label-writing method looks views up
     * through it.
     */
    View rootView = null;
    /**
     * Set in togglePopup and cleared by the popup's dismiss listener, so it also resets when the
     * popup closes from an item click or outside touch.
     */
    private boolean popupShowing = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied to the root
        // view.
        return inflater.inflate(R.layout.add_torrent_details_tab, null);
    }

    /**
     * Renders the available space as HTML so the optional warning can follow in red on its own
     * line. The whole text turns red when space is short or a file is too large for a FAT volume;
     * otherwise it copies the size label's colors to restore the normal look. Skipped while the
     * fragment is not added.
     */
    private void updateFreeSpace() {
        if(isAdded()) {
            TextView freeSpaceText = (TextView) rootView.findViewById(R.id.free_space);

            freeSpaceText.setText(Html.fromHtml(ByteSize.Factory.of(AddTorrent.currentInstance.availableSpace, 3).format()+getUnsupportedSizeWarning()));
            if(AddTorrent.currentInstance.notEnoughSpace || hasUnsupportedSize())
                freeSpaceText.setTextColor(Color.RED);
            else
                freeSpaceText.setTextColor(((TextView) rootView.findViewById(R.id.size)).getTextColors());
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Snapshot of the activity's download info; refreshTorrentInfo replaces it later.
        torrentInfo = AddTorrent.currentInstance.getDownloadInfo();
        rootView = getView();
        
        // The folder is shown as parent path plus a trailing slash, then the last name, e.g.
        // "/storage/emulated/0/Download/Movies" shows "/storage/emulated/0/Download/" and
        // "Movies"; a path with no parent shows just "/".
        File downloadFolder = new File(AddTorrent.currentInstance.downloadFolder);
        File downloadFolderBase = downloadFolder.getParentFile();
        
        ((TextView)rootView.findViewById(R.id.destinationValuePath)).setText((downloadFolderBase!= null ? downloadFolderBase.getAbsolutePath(): "")+"/");
        ((TextView)rootView.findViewById(R.id.destinationValueName)).setText(downloadFolder.getName());
        
        
        final CheckBox sequentialCheckBox = (CheckBox)rootView.findViewById(R.id.add_torrent_sequentialCheckBox);
        sequentialCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                sequential = isChecked;

            }
        });


        CheckBox queueCheckBox = (CheckBox)rootView.findViewById(R.id.add_torrent_queueCheckBox);
        queueCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                queued = isChecked;

            }
        });

        
        rootView.findViewById(R.id.select_folder_layout) .setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {

                // Below the sdkVersion threshold the in-app FileDialogFragment picks the folder,
                // seeded with the current download folder; otherwise the system tree picker opens
                // and its result comes back to onActivityResult under the AddTorrent.sizeLimit
                // request code.
                if (MainActivity.sdkVersion < 40) {
                    FileDialogFragment f = new FileDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("action", getResources().getString(R.string.select_destination_folder).toString());
                    args.putString("path", AddTorrent.currentInstance.downloadFolder);
                    f.setArguments(args);
                    f.show(getActivity().getSupportFragmentManager(), "FileDialogFragment");

                } else {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, AddTorrent.sizeLimit);
                }
                }
        });
        
        // The popup is anchored to the popub_orientire view from the layout.
        folderPopup = FolderUtils.createFolderPopup(getActivity(), rootView.findViewById(R.id.popub_orientire));
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
            }
        });
                
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            	// A chosen special folder is stored on the activity first, then the labels and
            	// free-space text are redrawn, then the popup is closed.
            	String path = ((FolderItem)adapterView.getAdapter().getItem(pos)).getPath();
                AddTorrent.currentInstance.setDownloadFolder(path);
		    	setDestinationPath(path);                
                folderPopup.dismiss();
            }

        });
                
        rootView.findViewById(R.id.add_torrent_special_folders).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePopup();
            }
            
        });
        
        
        // The creation date is written only when present and non-empty; otherwise the layout's
        // default text stays.
        if(torrentInfo != null && torrentInfo.getCreationDate() != null && torrentInfo.getCreationDate().length() > 0)
            ((TextView)rootView.findViewById(R.id.creation_date)).setText(torrentInfo.getCreationDate());
        
        if(AddTorrent.currentInstance.requiredSpace > 0) {
            ((TextView)rootView.findViewById(R.id.size)).setText(ByteSize.Factory.of(AddTorrent.currentInstance.requiredSpace, 3).format());
        }

        // Unlike the size label, the total size is shown as the raw number from getTotalSize, not
        // formatted through ByteSize.
        if(torrentInfo != null && torrentInfo.getTotalSize() > 0)
            ((TextView)rootView.findViewById(R.id.total_size)).setText(""+torrentInfo.getTotalSize());
            
        updateFreeSpace();
        
        Log.w("addtorrent", "onStart Fragment Detali");
        // Calls updateReadyState with the first flag set; the files tab makes the same call with
        // the second flag set instead.
        AddTorrent.currentInstance.updateReadyState(true, false, false);
        
        // The selection summary is drawn only when the activity already holds a file stack;
        // otherwise the content label keeps its layout text until updateSelectionInfo is called.
        if(AddTorrent.currentInstance.fileInfoStack != null) {
        	int selected = AddTorrent.currentInstance.fileInfoStack.countEnabled();
        	int all = AddTorrent.currentInstance.fileInfoStack.getPackCount();
        	AddTorrentDetails.instance.updateSelectionInfo(selected,all);
        }
        
    }
    
    public boolean isPopupShowing() {
        return popupShowing ;
    }
    
    /**
     * Opens or closes the folder popup depending on popupShowing; closing goes through dismiss,
     * which clears the flag via the dismiss listener.
     */
    public void togglePopup() {
        if(popupShowing)
            folderPopup.dismiss();
        else {
            folderPopup.show();
            
            popupShowing = true;
        }
    }
    
    /**
     * Registers this fragment with the host so the activity can push updates; the cast throws
     * ClassCastException if the host is not AddTorrent.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((AddTorrent)activity).setDetailsPanel(this);
    }

    @Override
    public void onDetach() {
        ((AddTorrent)getActivity()).setDetailsPanel((AddTorrentDetails)null);

        super.onDetach();
    }
    
    /**
     * True only when the target is on a FAT volume and the torrent has a file flagged as
     * oversized.
     */
    private boolean hasUnsupportedSize() {
        return AddTorrent .currentInstance .onFatVolume && AddTorrent .currentInstance .hasOversizedFile;
    }
    
    private String getUnsupportedSizeWarning() {
        return hasUnsupportedSize() ? "<br><font color=\"red\">"+getString(R.string.not_supported_file_size)+"</font>" : "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data)  {

        // -1 is Activity.RESULT_OK, so cancelled picks and other request codes are ignored.
        if (requestCode == AddTorrent.sizeLimit && resultCode == -1) {

                Uri treeUri = data.getData();
                DocumentFile.fromTreeUri(getActivity(), treeUri);
                String uri = treeUri.getPath();
                Log.d("DocumentFile", "Uri path: "+uri);
                Log.d("DocumentFile", "Uri path 2: "+uri.substring(uri.lastIndexOf(":")+1));
                // map the tree URI's document id onto a filesystem path
                if (uri.contains("primary")) {
                    // The part after the last colon is appended to a storage root, e.g.
                    // "/tree/primary:Download/Torrents" becomes the external storage directory
                    // plus "/Download/Torrents"; with no colon, lastIndexOf gives -1 and the whole
                    // path is appended.
                    uri = Environment.getExternalStorageDirectory().getPath().toString() + "/" + uri.substring(uri.lastIndexOf(":") + 1);
                    Log.d("DocumentFile", "Uri path 3: "+uri);
                } else {
                    String[] storages = FolderUtils.getStorageDirectories();
                    for (String s: storages){
                        Log.d("DocumentFile", "storage : "+s);
                    }
                    // Non-primary volumes map onto the last entry from getStorageDirectories, so
                    // this needs at least one entry.
                    uri = storages[storages.length-1] + "/" + uri.substring(uri.lastIndexOf(":") + 1);
                    Log.d("DocumentFile", "Uri path 3 (sd): "+uri);
                }
                // The mapped path is stored on the activity, then the labels are redrawn the same
                // way setDestinationPath does.
                AddTorrent.currentInstance.setDownloadFolder(uri);
                final File downloadFolderBase = new File(uri).getParentFile();
                ((TextView)rootView.findViewById(R.id.destinationValuePath)).setText((downloadFolderBase!= null ? downloadFolderBase.getAbsolutePath(): "")+"/");
                ((TextView)rootView.findViewById(R.id.destinationValueName)).setText(new File(uri).getName());
                updateFreeSpace();
        }
        // super runs for every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onStop() {
        
        super.onStop();
    }
    
    /**
     * Called with the counts of enabled and total files; the content label turns red when no file
     * is selected and otherwise borrows the creation-date label's colors. Does nothing while the
     * fragment is not added.
     */
    public void updateSelectionInfo(int selected, int all) {

        if(isAdded()) {
            ((TextView)rootView.findViewById(R.id.size)).setText(ByteSize.Factory.of(AddTorrent.currentInstance.requiredSpace, 3).format());
            
            TextView contentView = ((TextView)rootView.findViewById(R.id.content_value));
        
            contentView.setText(getString(R.string.files_selected, selected, all));
            
            if(selected == 0)
                contentView.setTextColor(Color.RED);
            else
                contentView.setTextColor(((TextView)rootView.findViewById(R.id.creation_date)).getTextColors());
            
            updateFreeSpace();
        }
    }
    
    /**
     * Reads the download info and rootView without null checks, so it must run after
     * onActivityCreated and only once the activity has download info.
     */
    public void refreshTorrentInfo() {
        torrentInfo = AddTorrent.currentInstance.getDownloadInfo();
        
        ((TextView)rootView.findViewById(R.id.creation_date)).setText(torrentInfo.getCreationDate());
        
        ((TextView)rootView.findViewById(R.id.size)).setText(ByteSize.Factory.of(AddTorrent.currentInstance.requiredSpace, 3).format());
        ((TextView)rootView.findViewById(R.id.total_size)).setText(""+torrentInfo.getTotalSize());
        
        updateFreeSpace();

    }

	/**
	 * Only updates the labels and free-space text; callers store the folder on AddTorrent
	 * themselves, as the popup click does.
	 */
	public void setDestinationPath(String path) {
        final File downloadFolder = new File(path);
        final File downloadFolderBase = downloadFolder.getParentFile();

        ((TextView)rootView.findViewById(R.id.destinationValuePath)).setText((downloadFolderBase!= null ? downloadFolderBase.getAbsolutePath(): "")+"/");
        ((TextView)rootView.findViewById(R.id.destinationValueName)).setText(downloadFolder.getName());
        updateFreeSpace();
	}
	
	/**
	 * False until the user ticks the sequential checkbox.
	 */
	public boolean isSequential() {
			return sequential;
	}
	
	public boolean isQueued() {
		return queued;
	}

    
}
