/*
 * Drives the scheduler screen as an MVI view model. mapIntent turns each intent into a stream of
 * actions, and reduceState folds each action into an immutable SchedulerState. Load merges the
 * interactor's three observables, so each stored value updates its own field. Each setter intent
 * emits the new value at once and merges in the interactor's save call.
 */
package com.torlatra.torrent.presentation.ui.screen.scheduler

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.presentation.state.SchedulerInteractor
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.presentation.ui.screen.scheduler.mvi.SchedulerAction
import com.torlatra.torrent.presentation.ui.screen.scheduler.mvi.SchedulerIntent
import com.torlatra.torrent.presentation.ui.screen.scheduler.mvi.SchedulerState
import io.reactivex.Observable

class SchedulerPresenter(
        private val interactor: SchedulerInteractor
) : StateViewModel<SchedulerState, SchedulerIntent, SchedulerAction>(SchedulerState()) {

    /**
     * Load is dispatched on construction, so the screen moves from the default SchedulerState() to
     * the stored values without any request from the view.
     */
    init {
        dispatch(SchedulerIntent.Load)
    }

    override fun mapIntent(state: SchedulerState, intent: SchedulerIntent): Observable<out SchedulerAction> {
        return when (intent) {
            SchedulerIntent.Load -> {
                // The three streams run side by side, and an emission from any of them changes
                // only its matching field; for example, a new end time leaves enabled and
                // startTime as they were.
                Observable.merge(
                        interactor.observeIsScheduled().map { SchedulerAction.Enabled(it) },
                        interactor.observeStartTime().map { SchedulerAction.StartTime(it) },
                        interactor.observeEndTime().map { SchedulerAction.EndTime(it) }
                )
            }

            // The new value is shown at once while it is being saved
            is SchedulerIntent.SetStartTime -> Observable.merge(
                    SchedulerAction.StartTime(intent.value).justObservable(),
                    interactor.setStartTime(intent.value).toObservable()
            )

            is SchedulerIntent.SetEndTime -> Observable.merge(
                    SchedulerAction.EndTime(intent.value).justObservable(),
                    interactor.setEndTime(intent.value).toObservable()
            )

            is SchedulerIntent.SetEnabled -> Observable.merge(
                    SchedulerAction.Enabled(intent.value).justObservable(),
                    interactor.setScheduleEnabled(intent.value).toObservable()
            )
        }
    }

    /**
     * Returns a copy with only the field named by the action replaced, so the old state is never
     * modified.
     */
    override fun reduceState(oldState: SchedulerState, action: SchedulerAction): SchedulerState {
        return when (action) {
            is SchedulerAction.Enabled -> oldState.copy(enabled = action.value)
            is SchedulerAction.StartTime -> oldState.copy(startTime = action.value)
            is SchedulerAction.EndTime -> oldState.copy(endTime = action.value)
        }
    }
}
