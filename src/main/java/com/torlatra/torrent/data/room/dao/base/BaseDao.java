package com.torlatra.torrent.data.room.dao.base;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface BaseDao<T> {
    /**
     * Returns one row id for each element of the input, in the same order.
     */
    @NotNull
    List<Long> insert(@NotNull List<? extends T> data);

    void remove(T data);
}
