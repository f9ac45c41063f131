package com.torlatra.torrent.presentation.ui.leanback.ui.master;

/**
 * Lets the implementer refuse removal of a given item.
 */
public interface MasterCallback<T> {
    boolean canRemove(T item);
    void onItemAdded(T item);
    void onItemRemoved(T item);
    void onCleared();
    void onItemClick(T item);
    void onItemFocus(T item);
    /**
     * True when the long click was handled.
     */
    boolean onItemLongClick(T item);
}
