/*
 * Holds the streams the state manager publishes to: BehaviorSubjects replay their latest value to
 * new subscribers, and PublishSubjects reach only current ones.
 */
package com.torlatra.torrent.c.f.state

import com.torlatra.torrent.download.model.DownloadInfo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class TorrentStateSubjects {
    val downloadInfos = BehaviorSubject.create<List<DownloadInfo>>()
    val active = BehaviorSubject.create<Boolean>()
    val downloadedBytes = PublishSubject.create<Long>()
    val uploadedBytes = PublishSubject.create<Long>()
    val statusEvents = PublishSubject.create<PauseReason>()
}
