/*
 * Keeps its own list of the torrent's file packs, filled in stack order, which the rows show and
 * dragging reorders. Ticking a box sets that pack's enabled flag and passes the whole stack to the
 * open add screen through applyFileInfo. Each move renumbers every pack's priority to its new
 * place. The packs are shared with the stack, so getFileInfoStack returns the changes made here.
 */
package com.torlatra.torrent.screen.addtorrent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.R;
import com.torlatra.torrent.format.ByteSize;

import java.util.ArrayList;

/**
 * The files of the torrent being added: a box selects each, and dragging sets the order in which
 * they are fetched (each file's priority is its place).
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder>
        implements DraggableItemAdapter<FileListAdapter.FileViewHolder> {
    private final DownloadInfo.FileInfoStack fileInfoStack;
    /**
     * Display order; it holds the same pack objects as the stack, whose own order is never changed
     * here.
     */
    private final ArrayList<DownloadInfo.FileInfoPack> order = new ArrayList<DownloadInfo.FileInfoPack>();

    public FileListAdapter(Context context, DownloadInfo.FileInfoStack fileInfoStack) {
        this.fileInfoStack = fileInfoStack;
        for (int i = 0; i < fileInfoStack.getPackCount(); i++)
            order.add(fileInfoStack.getPack(i));
        setHasStableIds(true);
    }

    public DownloadInfo.FileInfoStack getFileInfoStack() {
        return fileInfoStack;
    }

    public DownloadInfo.FileInfoPack getItem(int position) {
        return order.get(position);
    }

    @Override
    public int getItemCount() {
        return order.size();
    }

    @Override
    public long getItemId(int position) {
        // The id follows the pack object rather than its position, so a row keeps its id while it
        // is dragged.
        return System.identityHashCode(order.get(position));
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        final DownloadInfo.FileInfoPack pack = order.get(position);
        holder.name.setText(pack.getPath());
        holder.size.setText(ByteSize.Factory.of(pack.getSize(), 3).format());
        // The old listener is removed first; otherwise setChecked on a recycled holder would fire
        // it and flip the enabled flag of the pack it was last bound to.
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(pack.getEnabled());
        holder.selected.setOnCheckedChangeListener((box, isChecked) -> {
            pack.setEnabled(isChecked);
            if (AddTorrent.currentInstance != null)
                AddTorrent.currentInstance.applyFileInfo(fileInfoStack);
        });
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull FileViewHolder holder, int position, int x, int y) {
        // A drag starts only from a touch right of the checkbox, so taps on the box still toggle
        // it.
        return x > holder.selected.getRight();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull FileViewHolder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Example: order A, B, C and a move from 0 to 2 gives B, C, A, then priorities B=0, C=1,
        // A=2.
        order.add(toPosition, order.remove(fromPosition));
        for (int i = 0; i < order.size(); i++)
            order.get(i).setPriority(i);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Every row is rebound at the start and end of a drag, not only the moved one.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    static class FileViewHolder extends AbstractDraggableItemViewHolder {
        final CheckBox selected;
        final TextView name;
        final TextView size;

        FileViewHolder(View view) {
            super(view);
            selected = (CheckBox) view.findViewById(R.id.file_item_check);
            name = (TextView) view.findViewById(R.id.file_item_name);
            size = (TextView) view.findViewById(R.id.file_item_size);
        }
    }
}
