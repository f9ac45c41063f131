/*
 * Turns pause, resume and remove requests for torrent ids into deferred Completables that call
 * LoadingStore, and exposes the store's loading flag. Each action runs when subscribed, not when
 * the method is called. An ids list takes precedence over a single id, and with neither, the pause
 * and resume paths fall back to a store-wide call.
 */
package com.torlatra.torrent.download.control

import android.util.Log
import io.reactivex.Completable
import io.reactivex.Observable

class TorrentActionsController(
    private val repository: LoadingStore,
) {
    fun observeLoading(): Observable<Boolean> {
        return repository.isLoading()
    }

    fun pauseTorrents(id: Long? = null, ids: List<Long>? = null): Completable {
        return Completable.fromAction {
            Log.d("PauseDownload", "true")

            if (ids != null)
                repository.remove(ids)
            else if (id != null)
                repository.remove(listOf(id))
            else {
                repository.onRefresh()
            }
        }

    }

    fun resumeTorrents(id: Long? = null, ids: List<Long>? = null): Completable {
        return Completable.fromAction {
            if (ids != null)
                repository.pause(ids)
            else if (id != null)
                repository.pause(listOf(id))
            else {
                repository.clearAll()
            }
        }
    }

    fun removeTorrents(
        id: Long? = null,
        ids: List<Long>? = null,
        whole: Boolean,
    ): Completable {
        return Completable.fromAction {
            // With neither ids nor id, the action completes without touching the store.
            if (ids != null)
                repository.setPaused(ids, whole)
            else if (id != null)
                repository.setPaused(listOf(id), whole)
        }
    }
}
