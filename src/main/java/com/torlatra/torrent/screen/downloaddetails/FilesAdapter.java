/*
 * Shows the files of a DownloadInfo in a display order kept as a list of indexes into its file
 * stack. updateInfo swaps in a newer DownloadInfo and rebinds all rows, so progress texts refresh.
 * Ticking a box sets the pack's enabled flag and, once setBinder has given a binder, sends the
 * choice to the service as a message. Dragging only rearranges the index list; unlike the add
 * screen, no priority is changed.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.content.Context;
import android.os.Message;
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
import com.torlatra.torrent.clientservice.ClientServiceBinder;

import java.util.ArrayList;

/**
 * The files of a running download with their progress: a box selects each for download (through
 * the screen's binder), and dragging sets the order in which they are shown.
 */
public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileViewHolder>
        implements DraggableItemAdapter<FilesAdapter.FileViewHolder> {
    /**
     * Indexes into info's file stack, in display order; each position maps to the pack at that
     * index.
     */
    private final ArrayList<Integer> order = new ArrayList<Integer>();
    private DownloadInfo info;
    private ClientServiceBinder binder;

    public FilesAdapter(Context context, DownloadInfo.FileInfoStack files, DownloadInfo info) {
        this.info = info;
        // A null stack leaves the list empty.
        for (int i = 0; files != null && i < files.getPackCount(); i++)
            order.add(i);
        setHasStableIds(true);
    }

    public void setBinder(ClientServiceBinder binder) {
        this.binder = binder;
    }

    public void updateInfo(DownloadInfo info) {
        this.info = info;
        int count = info.getFileStack() != null ? info.getFileStack().getPackCount() : 0;
        // The order is rebuilt only when the file count changes, so a dragged order survives
        // updates: with order 2, 0, 1, an update with three files keeps it, and one with four
        // resets it to 0, 1, 2, 3. A null stack counts as zero files.
        if (count != order.size()) {
            order.clear();
            for (int i = 0; i < count; i++)
                order.add(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return order.size();
    }

    @Override
    public long getItemId(int position) {
        // The file index is the id, so it moves with the row.
        return order.get(position);
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        final int index = order.get(position);
        // The pack is looked up in the current info, so each rebind after updateInfo shows the
        // latest data.
        final DownloadInfo.FileInfoPack pack = info.getFileStack().getPack(index);
        holder.name.setText(pack.getPath());
        holder.size.setText(info.getFileProgressText(index));
        // Cleared before setChecked so a recycled holder's old listener does not fire for the new
        // file.
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(pack.getEnabled());
        holder.selected.setOnCheckedChangeListener((box, isChecked) -> {
            pack.setEnabled(isChecked);
            if (binder != null) {
                // The message carries the torrent id as arg1 and the file index as arg2; without a
                // binder only the local flag changes.
                Message message = Message.obtain(null, 16, info.getTorrentId(), index);
                message.getData().putBoolean("selected", isChecked);
                binder.sendMessage(message);
            }
        });
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull FileViewHolder holder, int position, int x, int y) {
        return x > holder.selected.getRight();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull FileViewHolder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        order.add(toPosition, order.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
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
