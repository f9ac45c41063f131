/*
 * Scans MediaStore for existing video files and publishes them, keyed by path, through a
 * BehaviorSubject that observeFiles maps to a list. start and clear both launch a scan, and its
 * result becomes the subject's latest value, which new subscribers receive at once. onDestroy
 * disposes every scan started so far.
 */
package com.torlatra.torrent.lifecycle

import android.content.Context
import android.provider.MediaStore
import com.torlatra.core.common.extension.containsPath
import com.torlatra.core.common.extension.subscribeOnIo
import com.torlatra.torrent.files.tree.FileListSource
import com.torlatra.torrent.format.isVideoFile
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import java.io.File

class VideoStorage(private val context: Context, private val excludedPath: String?) : LifecycleController, FileListSource {
    private val disposables = CompositeDisposable()
    /**
     * Holds only the latest scan result, and emits nothing until the first scan finishes.
     */
    private val videoPaths: BehaviorSubject<Map<String, VideoStorageFile>> = BehaviorSubject.create()

    /**
     * Starts with a scan, the same one clear runs.
     */
    override fun start() = clear()

    override fun clear() {
        // Each call starts a new scan and keeps its disposable. When scans overlap, each one
        // emits, so the last to finish sets the value.
        loadVideos { videoPaths.onNext(it) }
    }

    override fun observeFiles(): Observable<List<VideoStorageFile>> {
        // Values come out in cursor order, because mutableMapOf keeps insertion order.
        return videoPaths.map { it.values.toList() }
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    private fun addVideosFromMediaStore(output: MutableMap<String, VideoStorageFile>): MutableMap<String, VideoStorageFile> {
        val projection = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN)

        context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)
                ?.run {
                    while (moveToNext()) {
                        // Column 0 is DATA, per the projection. Rows with a null path, a missing
                        // file or a non-video name are skipped, and a repeated path overwrites its
                        // earlier entry.
                        getString(0)?.takeIf { File(it).exists() && it.isVideoFile }
                                ?.also { output[it] = VideoStorageFile(it, isNotExcluded(it)) }
                    }

                    close()
                }

        return output
    }

    private fun getAllVideosFromStorage(): Observable<Map<String, VideoStorageFile>> {
        // fromCallable defers the query until subscription, so it runs on the subscribing thread
        // rather than the caller's.
        return Observable.fromCallable {
            val items = mutableMapOf<String, VideoStorageFile>()
            addVideosFromMediaStore(items)
            items
        }
    }

    private fun loadVideos(callback: (Map<String, VideoStorageFile>) -> Unit) {
        disposables += getAllVideosFromStorage().map { callback(it) }.subscribeOnIo()
    }

    private fun isNotExcluded(path: String): Boolean {
        // "|||" never matches a real path, so without an excluded path every file counts as not excluded
        return !path.containsPath(excludedPath ?: "|||")
    }
}
