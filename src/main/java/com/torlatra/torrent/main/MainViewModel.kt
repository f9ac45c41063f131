/*
 * An MVI flow. mapIntent turns each MainAction into a stream of UiAction, reduceState folds each
 * UiAction into the next MainViewState, and createSubscription turns some UiActions into one-off
 * MainEvents for the view. Some actions do both: SortTypeChanged, ViewModeChanged, Cancel and Back
 * change state and also send an event. Intents, actions and events not matched in a method go to
 * MviViewModel's own handling. Selection, filtering and toggling all go through itemsOf, which
 * asks the interactor for the list and derives the selection counts from it.
 */
package com.torlatra.torrent.main

import com.torlatra.core.common.extension.TimeUtils
import com.torlatra.core.common.util.isMagnetLink
import com.torlatra.torrent.download.control.TorrentActionsController
import com.torlatra.torrent.downloadlist.MainTorrentItem
import com.torlatra.torrent.downloadlist.TorrentFilter
import com.torlatra.torrent.downloadlist.TorrentListInteractor
import com.torlatra.torrent.main.state.MainAction
import com.torlatra.torrent.main.state.MainEvent
import com.torlatra.torrent.main.state.MainViewState
import com.torlatra.torrent.main.state.UiAction
import com.torlatra.torrent.presentation.state.SchedulerInteractor
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.presentation.ui.navigation.Screen
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The main torrent list. The list, counts, speeds, storages and pause reason are long-lived
 * streams started by OnViewCreated; the list stream is replaced whenever the filter or the
 * selection changes. Commands run through the interactor and end in UiAction.Refresh.
 *
 * UiAction fields as this screen uses them: CountChanged all torrents, IndexChanged downloading,
 * PositionChanged completed, PriorityChanged paused; SizeChanged download speed, TimeChanged
 * upload speed; ItemsLoaded(items, selected count, all selected, all selected paused).
 */
class MainViewModel(
    private val interactor: TorrentListInteractor,
    private val torrentActions: TorrentActionsController,
    private val schedulerInteractor: SchedulerInteractor
) : MviViewModel<MainAction, UiAction, MainViewState, MainEvent>(MainViewState()) {

    /**
     * The state argument is the state when the intent arrives. The branches that read state.items
     * or state.sortType use those values as they were at that moment.
     */
    override fun mapIntent(state: MainViewState, intent: MainAction): Observable<out UiAction> {
        return when (intent) {
            // The summary streams run merged with the list for the current filter. isRecreation
            // makes toggle false, so no item's selection is flipped on the first load.
            MainAction.OnViewCreated -> Observable.merge(
                observeSummary().asFlowSource(MainAction.OnViewCreated::class),
                itemsOf(state.sortType, state.items, isRecreation = true)
            )
            // After storage permission is granted the interactor reinitializes, and the view then
            // gets a Refresh.
            MainAction.StoragePermissionGranted -> interactor.reinitialize().toRefresh()
            // The stored flag is read again and put into isBugCrush through AutoRefreshChanged.
            MainAction.ReloadFromPrefs -> interactor.getIsBugCrush().map { UiAction.AutoRefreshChanged(it) }

            is MainAction.SetSortVisible -> setSortVisible(state, intent)
            is MainAction.SetSelection -> Observable.concat(
                Observable.just(UiAction.ViewModeChanged(intent.enabled)),
                if (intent.enabled) {
                    // Selection starts from nothing selected, with the long-pressed torrent
                    // toggled on.
                    itemsOf(state.sortType, state.items.map { it.copy(isSelected = false) }, intent.delay)
                } else {
                    // Because of concat, ViewModeChanged reaches the state before the list.
                    // Leaving selection mode rebuilds the list from the current items with nothing
                    // toggled.
                    itemsOf(state.sortType, state.items, isRecreation = true)
                }
            )

            is MainAction.Start -> (intent.torrentId?.let { torrentActions.resumeTorrents(id = it) }
                ?: torrentActions.resumeTorrents()).toRefresh()
            is MainAction.Stop -> (intent.torrentId?.let { torrentActions.pauseTorrents(id = it) }
                ?: torrentActions.pauseTorrents()).toRefresh()
            // The whole current list is passed to resumeSelected, and the next line passes it to
            // pauseSelected. Each ends in a Refresh once the command completes.
            MainAction.OpenSettings -> interactor.resumeSelected(state.items).toRefresh()
            MainAction.ClearSearch -> interactor.pauseSelected(state.items).toRefresh()
            is MainAction.SetProgressDialog -> interactor.setSelectedWhole(state.items, intent.value)
                .andThen(Observable.concat(
                    Observable.just(UiAction.ViewModeChanged(false)),
                    itemsOf(state.sortType, state.items, isRecreation = true)
                ))
            is MainAction.SelectItem -> intent.itemId?.let {
                // intent.selected becomes the whole flag of the removal. A null itemId gives an
                // empty stream, so nothing is removed and no Refresh follows.
                torrentActions.removeTorrents(id = it, whole = intent.selected).toRefresh()
            } ?: Observable.empty()
            is MainAction.OpenTorrent -> torrentActions.resumeTorrents(id = intent.item.id).toRefresh()
            is MainAction.SetSelectedTorrent -> interactor.setItemToRecreate(intent.torrent).toRefresh()

            is MainAction.OpenUri -> openUri(intent.uri)
            is MainAction.OpenFile -> Observable.just(UiAction.UriSelected(intent.uri))

            is MainAction.Search -> Observable.just(UiAction.SearchChanged(intent.searchText))
            // Open and Clear change no state. createSubscription turns them into the OpenFacebook
            // and OpenFeedback events.
            MainAction.OpenFacebook -> Observable.just(UiAction.Open)
            MainAction.OpenFeedback -> Observable.just(UiAction.Clear)

            // tryResumeAfterRestart is true when the rate prompt is due; otherwise it has already
            // stopped the engine.
            MainAction.Resume -> interactor.tryResumeAfterRestart()
                .map { showRateDialog -> if (showRateDialog) UiAction.Cancel else UiAction.Back }
            is MainAction.SetTimeout -> interactor.setRateTime(intent.value).toRefresh()

            is MainAction.SetNoInternetConnection -> interactor.setWifiOnly(intent.value).toRefresh()
            is MainAction.SetPausedByFlightMode -> interactor.setPowerOnly(intent.value).toRefresh()
            is MainAction.ExitUserRequested -> schedulerInteractor.setScheduleEnabled(intent.value).toRefresh()

            else -> super.mapIntent(state, intent)
        }
    }

    /**
     * Each case copies oldState with the fields of one action. For example, ItemsLoaded with 3
     * items, 3 selected and all of them paused gives selectedItemsSize 3, isEverythingSelected
     * true, isAllSelectedPaused true and torrentListIsEmpty false.
     */
    override fun reduceState(oldState: MainViewState, action: UiAction): MainViewState {
        return when (action) {
            is UiAction.ItemsLoaded -> oldState.copy(
                items = action.items,
                torrentListIsEmpty = action.items.isEmpty(),
                selectedItemsSize = action.position,
                isEverythingSelected = action.hasMore,
                isAllSelectedPaused = action.showHeader
            )
            is UiAction.ItemsSelected -> oldState.copy(storages = action.value)
            is UiAction.ItemSelected -> oldState.copy(notificationStatus = action.value)
            is UiAction.CountChanged -> oldState.copy(allCount = action.count)
            is UiAction.IndexChanged -> oldState.copy(downloadCount = action.index)
            is UiAction.PositionChanged -> oldState.copy(completedCount = action.position)
            is UiAction.PriorityChanged -> oldState.copy(pausedCount = action.priority)
            is UiAction.SizeChanged -> oldState.copy(downSpeed = action.size)
            is UiAction.TimeChanged -> oldState.copy(upSpeed = action.time)
            is UiAction.SortTypeChanged -> oldState.copy(sortType = action.sortType)
            is UiAction.ViewModeChanged -> oldState.copy(isActionMode = action.enabled)
            is UiAction.FlagChanged -> oldState.copy(isLoading = action.enabled)
            is UiAction.AutoRefreshChanged -> oldState.copy(isBugCrush = action.enabled)
            // The rate prompt is on screen until it is answered.
            UiAction.Cancel -> oldState.copy(isProgressDialog = true)
            // Back clears isProgressDialog. Both Cancel and Back also send an Exit event from
            // createSubscription.
            UiAction.Back -> oldState.copy(isProgressDialog = false)
            else -> super.reduceState(oldState, action)
        }
    }

    /**
     * Only the actions listed here produce an event, and the rest go to the base class. A null
     * result means the action sends nothing to the view.
     */
    override fun createSubscription(action: UiAction, state: MainViewState): MainEvent? {
        return when (action) {
            is UiAction.UriOpened -> MainEvent.Navigate(Screen.TorrentDetailsScreen(action.uri))
            is UiAction.UriSelected -> MainEvent.OpenLink(action.uri)
            // Dismiss comes from openUri when the fetch reports failure or fails with an error.
            UiAction.Dismiss -> MainEvent.ShowUrlOpenError
            is UiAction.SortTypeChanged -> MainEvent.FilterChanged(action.sortType)
            is UiAction.ViewModeChanged -> MainEvent.SetSelectionMode(action.enabled)
            is UiAction.SearchChanged -> MainEvent.SearchChanged(action.searchText)
            UiAction.Open -> MainEvent.OpenFacebook
            UiAction.Clear -> MainEvent.OpenFeedback
            // Cancel comes from Resume when the rate prompt is due, so Exit asks for the rate
            // dialog. Back exits without it.
            UiAction.Cancel -> MainEvent.Exit(showRateDialog = true)
            UiAction.Back -> MainEvent.Exit(showRateDialog = false)
            else -> super.createSubscription(action, state)
        }
    }

    /**
     * Counts, speeds, storages and the pause reason, each as it changes, and the renaming of a
     * torrent's folder once the file manager has picked a new one.
     */
    private fun observeSummary(): Observable<UiAction> = Observable.merge<UiAction>(
        listOf(
            interactor.getDownloadCount().map { UiAction.CountChanged(it) },
            interactor.getDownloadingCount().map { UiAction.IndexChanged(it) },
            interactor.getCompletedCount().map { UiAction.PositionChanged(it) },
            interactor.getPausedCount().map { UiAction.PriorityChanged(it) },
            interactor.getDownloadSpeed().map { UiAction.SizeChanged(it) },
            interactor.getUploadSpeed().map { UiAction.TimeChanged(it) },
            interactor.getStorageVideos().map { UiAction.ItemsSelected(it) },
            interactor.observeStatus().map { UiAction.ItemSelected(it) },
            interactor.changeDestination().toObservable<UiAction>()
        )
    )

    /**
     * The cases are checked in order: selectAll before deselectAll, and deselectAll before a
     * toggled id. Only a plain filter change emits SortTypeChanged, stamped with the current time,
     * so the new filter reaches the state before its list.
     */
    private fun setSortVisible(state: MainViewState, intent: MainAction.SetSortVisible): Observable<UiAction> {
        return when {
            // isRecreation true makes toggle false, and selectAll then marks every item as
            // selected.
            intent.selectAll -> itemsOf(intent.filter, state.items, isRecreation = true, selectAll = true)
            intent.deselectAll -> itemsOf(intent.filter, state.items, isRecreation = true)
            // isRecreation keeps its default false here, so toggle is true and the item with
            // torrentId flips against state.items.
            intent.torrentId != null -> itemsOf(intent.filter, state.items, intent.torrentId)
            else -> Observable.concat(
                Observable.just(UiAction.SortTypeChanged(intent.filter, TimeUtils.currentTimeMillis())),
                itemsOf(intent.filter, state.items, isRecreation = true)
            )
        }
    }

    /**
     * The list for filter, rebuilt on every change of the torrents. toggledId flips that item's
     * selection against oldItems; otherwise every item gets selectAll. Each call replaces the
     * list stream of the previous one.
     */
    private fun itemsOf(
        filter: TorrentFilter,
        oldItems: List<MainTorrentItem>,
        toggledId: Long = 0L,
        isRecreation: Boolean = false,
        selectAll: Boolean = false
    ): Observable<UiAction> {
        // toggle and isRecreation are always opposite. The interactor therefore gets either a
        // toggle of toggledId or a rebuild without a toggle.
        val toggle = !isRecreation
        return interactor.getFilteredItems(filter, oldItems, toggledId, toggle, selectAll, isRecreation)
            .map<UiAction> { items ->
                val selected = items.filter { it.isSelected }
                // With 4 items, 2 of them selected, one paused and one finished, this gives
                // ItemsLoaded(items, 2, false, true). An empty list gives 0, false and false.
                UiAction.ItemsLoaded(
                    items,
                    selected.size,
                    items.isNotEmpty() && selected.size == items.size,
                    selected.isNotEmpty() && selected.all { it.isPaused || it.isFinished }
                )
            }
            .asFlowSource(MainAction.SetSortVisible::class)
    }

    /**
     * A magnet link opens the add screen at once; a web link is fetched first and the add screen
     * opens the fetched file. While it loads the list is disabled.
     */
    private fun openUri(uri: String): Observable<UiAction> {
        // fetched false maps to Dismiss. On success a magnet link keeps its own uri, while any
        // other link opens the interactor's temp torrent path.
        val opened = interactor.downloadTorrentFile(uri).map<UiAction> { fetched ->
            when {
                !fetched -> UiAction.Dismiss
                isMagnetLink(uri) -> UiAction.UriOpened(uri)
                else -> UiAction.UriOpened(interactor.getTempTorrentPath())
            }
        }
        // concat keeps the order. FlagChanged(true) sets isLoading before the fetch, and
        // FlagChanged(false) follows success and error alike, because an error is first turned
        // into Dismiss.
        return Observable.concat(
            Observable.just(UiAction.FlagChanged(true)),
            opened.onErrorReturnItem(UiAction.Dismiss),
            Observable.just(UiAction.FlagChanged(false))
        )
    }

    /**
     * The command runs, and one Refresh is emitted once it completes. If the command fails, the
     * error passes on and no Refresh is sent.
     */
    private fun Completable.toRefresh(): Observable<UiAction> = andThen(Observable.just(UiAction.Refresh))
}
