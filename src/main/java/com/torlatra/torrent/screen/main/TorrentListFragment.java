/*
 * Shows the download list in a RecyclerView that supports drag-and-drop reordering. Once the host
 * activity exists, onActivityCreated takes the shared list adapter from MainActivity, wraps it in
 * a drag-drop manager, and gives the list a linear layout and a draggable item animator.
 * onDestroyView takes these apart again. The view, the manager and the wrapped adapter exist only
 * between those two calls, while the shared adapter is only referenced here and comes from
 * MainActivity.
 */
package com.torlatra.torrent.screen.main;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.torlatra.torrent.R;

public class TorrentListFragment extends Fragment
{

    /**
     * Unwrapped adapter from MainActivity, which also supplies the list's scroll listener.
     */
    TorrentListAdapter             listHelper;
    RecyclerView   downloadsList;
    private RecyclerViewDragDropManager dragDropManager;
    /**
     * Drag-drop wrapper around listHelper; the RecyclerView shows this wrapper, not listHelper
     * itself.
     */
    private RecyclerView.Adapter   adapter;

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.all_list_view, null);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        listHelper = MainActivity.getListAdapter();
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        downloadsList = (RecyclerView)getView().findViewById(R.id.downloads_list);

        dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable)getResources().getDrawable(R.drawable.material_shadow));
        // Wrapping must come before setAdapter below, since the list is given the wrapper rather
        // than listHelper.
        adapter = dragDropManager.createWrappedAdapter(listHelper);

        final com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator();
        // Add and remove animations run for 500 ms each; with change animations off, an updated
        // item redraws in place.
        animator.setAddDuration(500);
        animator.setRemoveDuration(500);
        animator.setSupportsChangeAnimations(false);

		downloadsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        downloadsList.setAdapter(adapter);
        downloadsList.setItemAnimator(animator);

        // Attached only after the layout manager, adapter and animator are set on the list.
        dragDropManager.attachRecyclerView(downloadsList);


        downloadsList.addOnScrollListener(listHelper.getScrollListener());

    }

    @Override
    public void onDestroyView()
    {
        // Teardown runs in this order: release the drag manager, detach the animator and adapter
        // from the list, then release the wrapper chain. Each field is set to null, so a repeated
        // call skips that step.
        if (dragDropManager != null)
        {
            dragDropManager.release();
            dragDropManager = null;
        }
        if (downloadsList != null)
        {
            downloadsList.setItemAnimator(null);
            downloadsList.setAdapter(null);
            downloadsList = null;
        }
        if (adapter != null)
        {
            WrapperAdapterUtils.releaseAll(adapter);
            adapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }


}
