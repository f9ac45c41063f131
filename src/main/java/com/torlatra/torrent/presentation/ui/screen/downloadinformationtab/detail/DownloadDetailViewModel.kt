/*
 * Turns detail-screen intents into action streams and folds each action into a
 * DownloadDetailViewState, starting from the all-default state. Loading subscribes to the
 * interactor's detail stream and wraps every emitted model in a DetailDataLoaded action. Each
 * setting intent first runs an interactor call, then continues with the base class's handling of
 * that intent. The reducer rebuilds the whole state from the latest model.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail

import com.torlatra.torrent.download.detail.DownloadDetailInteractor
import com.torlatra.torrent.download.detail.DownloadDetailModel
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model.DetailAction
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model.DetailIntent
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model.DownloadDetailViewState
import io.reactivex.Observable
import io.reactivex.functions.Function

class DownloadDetailViewModel(private val interactor: DownloadDetailInteractor)
    : StateViewModel<DownloadDetailViewState, DetailIntent, DetailAction>(DownloadDetailViewState()) {

    /**
     * Stateless mapper held as one shared instance behind a private constructor, so every load
     * reuses the same object.
     */
    private class DetailDataMapper private constructor(): Function<DownloadDetailModel, DetailAction> {

        companion object {
            val instance: DetailDataMapper =
                DetailDataMapper()
        }

        override fun apply(data: DownloadDetailModel): DetailAction {
            return DetailAction.DetailDataLoaded(
                data
            )
        }

    }

    private companion object DetailStateMapper {

        /**
         * Copies each model field into the state field of the same name; a field added to both
         * DownloadDetailModel and the view state stays at its default until it is copied here.
         */
        private fun toState(data: DownloadDetailModel): DownloadDetailViewState {
            return DownloadDetailViewState(
                bytesDownloaded = data.bytesDownloaded,
                progress = data.progress,
                totalBytes = data.totalBytes,
                connectedPeersCount = data.connectedPeersCount,
                peersCount = data.peersCount,
                downloadSpeed = data.downloadSpeed,
                uploadSpeed = data.uploadSpeed,
                downloadSpeeds = data.downloadSpeeds,
                uploadSpeeds = data.uploadSpeeds,
                dhtPeersCount = data.dhtPeersCount,
                dhtSeedCount = data.dhtSeedCount,
                lsdPeersCount = data.lsdPeersCount,
                lsdSeedCount = data.lsdSeedCount,
                pexPeersCount = data.pexPeersCount,
                pexSeedCount = data.pexSeedCount,
                isSequential = data.isSequential,
                isQueueFilesDownload = data.isQueueFilesDownload,
                destinationFolder = data.destinationFolder,
                hashCodeString = data.hashCodeString,
                trackersUri = data.trackersUri,
                timeLeft = data.timeLeft,
                pieces = data.pieces
            )
        }
    }

    override fun mapIntent(state: DownloadDetailViewState, intent: DetailIntent): Observable<out DetailAction> {
        // Both when expressions here cover sealed classes, so adding a DetailIntent or
        // DetailAction subclass fails to compile until it gets a branch.
        return when(intent) {
            is DetailIntent.LoadDetailsIntent -> {
                // Each model the interactor emits becomes one DetailDataLoaded action, for as long
                // as that stream runs.
                interactor.observeDownloadDetail(intent.torrentId)
                    .map(DetailDataMapper.instance)
            }
            is DetailIntent.SetSequentialIntent -> {
                // andThen subscribes to the base result only after the interactor call completes;
                // if the call errors, the error is passed on and the base result is never started.
                interactor.setSequential(intent.torrentId, intent.sequential)
                    .andThen(super.mapIntent(state,intent))
            }
            is DetailIntent.SetQueueFilesIntent -> {
                interactor.setQueueFilesDownload(intent.torrentId, intent.queueFiles)
                    .andThen(super.mapIntent(state,intent))
            }
            is DetailIntent.RenameFileIntent -> {
                interactor.replaceTracker(intent.fileId, intent.name)
                    .andThen(super.mapIntent(state,intent))
            }
        }
    }

    override fun reduceState(state: DownloadDetailViewState, action: DetailAction): DownloadDetailViewState {
        // The previous state is ignored: a DetailDataLoaded whose model has progress 40 gives a
        // state with progress 40, and every other field also comes from that model.
        return when (action) {
            is DetailAction.DetailDataLoaded -> toState(action.data)
        }
    }


}
