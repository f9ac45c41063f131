/*
 * Lists the torrent's files on the add-torrent files tab in a RecyclerView whose rows can be
 * reordered by drag and drop. The list and the options menu are set up only when the host
 * AddTorrent has download info with metadata, using the activity's own file stack when it has one
 * and the download info's otherwise; reloadFiles repeats this later from
 * AddTorrent.currentInstance. Select-all and deselect-all change every item's enabled flag in the
 * adapter and then hand the stack back to the activity through applyFileInfo.
 */
package com.torlatra.torrent.screen.addtorrent;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.R;

public class AddTorrentFiles extends Fragment {
    /**
     * Static handle to the most recently created files fragment, assigned in onCreate.
     */
    static AddTorrentFiles instance;
    String path;

    Handler handler = new Handler();

    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragManager;
    private FileListAdapter adapter;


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
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.add_torrent_files_tab, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);


        // Assumes the host is AddTorrent; any other host throws ClassCastException.
        AddTorrent activity = (AddTorrent)getActivity();

        // Both checks must pass before the list is built; a torrent still missing metadata gets an
        // empty list and no options menu.
        if(activity.getDownloadInfo() != null) {
            if(!activity.getDownloadInfo().isMetadataMissing()) {
        	
                setHasOptionsMenu(true);
                path = activity.downloadFolder;
                DownloadInfo.FileInfoStack fileInfoStack = activity.fileInfoStack == null ? activity.getDownloadInfo().getFileStack() : activity.fileInfoStack;

                if(fileInfoStack != null) {
                    setupList(getView(), fileInfoStack);
                }
            }
        }
        
        Log.w("addtorrent", "onStart Fragment Files");
        // Runs whether or not the list was built.
        activity.updateReadyState(false, true, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_torrent_files_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	
        	case android.R.id.home:
        		// The toolbar home button behaves like the back key.
        		AddTorrent.currentInstance.onBackPressed();
        		return true;

        	case R.id.select_all :
            	for(int i = 0; i<adapter.getItemCount(); i ++) {
                    	adapter.getItem(i).setEnabled(true);
                	}
                    adapter.notifyDataSetChanged();
    		        // The adapter's stack goes back to the activity so it sees the new enabled
    		        // flags.
    		        AddTorrent.currentInstance.applyFileInfo(adapter.getFileInfoStack());

            	return true;
            	
        	case R.id.deselect_all :
            	
            	for(int i = 0; i<adapter.getItemCount(); i ++) {
                    	adapter.getItem(i).setEnabled(false);
                	}
            	adapter.notifyDataSetChanged();
		        AddTorrent.currentInstance.applyFileInfo(adapter.getFileInfoStack());

                return true;
            	
    	}
    	
    	// Unhandled items return false so other menu handlers still get them.
    	return false;
        
    }

    /**
     * Rebuilds the list from the activity's current state; if the view does not exist yet, only
     * the menu flag and path are set.
     */
    public void reloadFiles() {
        setHasOptionsMenu(true);
        path = AddTorrent.currentInstance.downloadFolder;
        DownloadInfo.FileInfoStack fileInfoStack = AddTorrent.currentInstance.fileInfoStack == null ? AddTorrent.currentInstance.getDownloadInfo().getFileStack() : AddTorrent.currentInstance.fileInfoStack;
        View rootView = getView();
        if(rootView != null && fileInfoStack != null) {
            setupList(rootView, fileInfoStack);
        }
    }

    /**
     * Creates a new adapter and drag manager on each call, so every reload starts from a fresh
     * adapter over the given stack.
     */
    private void setupList(View rootView, DownloadInfo.FileInfoStack fileInfoStack) {

        final RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);

        // Setup D&D feature and RecyclerView
        adapter = new FileListAdapter(
                getActivity(),
                fileInfoStack);

        dragManager = new RecyclerViewDragDropManager();
        // The cast requires the material_shadow resource to be a nine-patch drawable.
        dragManager.setDraggingItemShadowDrawable((NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow));
        // Rows are dragged through this wrapper, which is why the RecyclerView gets it instead of
        // the plain adapter.
        wrappedAdapter = dragManager.createWrappedAdapter(adapter);

        final com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // requires *wrapped* adapter
        mRecyclerView.setAdapter(wrappedAdapter);
        mRecyclerView.setItemAnimator(animator);

        // Attached last, after the adapter and animator are in place.
        dragManager.attachRecyclerView(mRecyclerView);

        }

}
