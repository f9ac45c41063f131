/*
 * Files tab of the download details pager: it takes the download from the parent details fragment
 * and lists its file stack through FilesAdapter, wrapped by a drag-and-drop manager so rows can be
 * dragged. While its view exists the tab is registered with the service binder, and updates arrive
 * through onInfoUpdated, which refreshes both the adapter and the stored stack. The stack is saved
 * in the instance state, so a recreated tab shows the last received files rather than the copy the
 * parent was opened with.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.R;
import com.torlatra.torrent.clientservice.ClientServiceBinder;

public class FilesTabActivity extends Fragment {

    private FilesAdapter filesAdapter;
    private int torrentId;
    private DownloadInfo.FileInfoStack files;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_tab_files_old, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // We need access DownloadInfo of fragment, not activity
        DownloadDetailsFragment parent = (DownloadDetailsFragment) getParentFragment();
        if (parent == null) {
            // Detail activity fragment not found
            return;
        }

        DownloadInfo info = parent.getDownloadInfo();
        // A saved stack takes priority; the download's own stack is used only when none was saved.
        if (savedInstanceState != null) {
            files = savedInstanceState.getParcelable("files");
        }
        if (files == null) {
            files = info.getFileStack();
        }
        torrentId = info.getTorrentId();

        FragmentActivity activity = getActivity();
        filesAdapter = new FilesAdapter(activity, files, info);
        RecyclerView rView = (RecyclerView) view.findViewById(R.id.list);
        rView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerViewDragDropManager mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.material_shadow);
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(drawable);
        // The RecyclerView gets the wrapper, not filesAdapter itself, so the drag manager can
        // handle item moves before attachRecyclerView hooks it to the list.
        RecyclerView.Adapter wrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(filesAdapter);
        rView.setAdapter(wrappedAdapter);
        rView.setItemAnimator(new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator());
        mRecyclerViewDragDropManager.attachRecyclerView(rView);

        ClientServiceBinder binder = ((ClientServiceBinder.ClientServiceListener) getActivity()).getBinder();
        // With no binder yet, the adapter gets none and this tab receives no updates.
        if (binder != null) {
            filesAdapter.setBinder(binder);
            binder.setFilesTab(this);
        }
    }

    @Override
    public void onDestroyView() {
        ClientServiceBinder binder = ((ClientServiceBinder.ClientServiceListener) getActivity()).getBinder();
        // Both links are cut before the view goes, so later updates do not reach a destroyed list.
        filesAdapter.setBinder(null);
        if (binder != null) {
            binder.setFilesTab(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("files", files);
    }

    public int getTorrentId() {
        return torrentId;
    }

    /**
     * Storing the new stack keeps onSaveInstanceState in step with what the adapter shows.
     */
    public void onInfoUpdated(DownloadInfo info) {
        filesAdapter.updateInfo(info);
        files = info.getFileStack();
    }
}
