/*
 * Declares the batch insert and single-row delete shared by the DAOs. An inserted row that
 * conflicts with a stored one replaces it.
 */
package com.torlatra.torrent.data.room.dao.base;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface BaseDao<T> {
    @NotNull
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(@NotNull List<? extends T> data);

    @Delete
    void remove(T data);
}
