package com.torlatra.torrent.presentation.ui.base.mvi

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * Connects a screen to its MviViewModel: the screen's fragments call start when they become
 * visible and stop when they leave, receive each state and subscription on the main thread, and
 * send intents through dispatch.
 */
internal class MviBinding<Intent : Any, State : Any, Subscription : Any>(
    createViewModel: () -> MviViewModel<Intent, *, State, Subscription>,
    private val onState: (State) -> Unit,
    private val onSubscription: (Subscription) -> Unit
) {
    // Created on first use, once the fragment is attached and its view model can be resolved.
    private val viewModel: MviViewModel<Intent, *, State, Subscription> by lazy(createViewModel)

    private val disposables = CompositeDisposable()

    /** The state last received, or null before the first one. */
    var state: State? = null
        private set

    fun dispatch(intent: Intent) {
        viewModel.dispatch(intent)
    }

    /**
     * Subscribed again on each start; the states subject replays its latest value, so the screen
     * gets the current state at once. Subscriptions emitted while stopped are not replayed.
     */
    fun start() {
        disposables.addAll(
            subscribeOnMainThread(viewModel.getStates()) {
                state = it
                onState(it)
            },
            subscribeOnMainThread(viewModel.getSubscriptions(), onSubscription)
        )
    }

    /** clear() rather than dispose() keeps the composite usable for the next start. */
    fun stop() {
        disposables.clear()
    }

    private companion object {

        private fun <T : Any> subscribeOnMainThread(source: ObservableSource<T>, consumer: (T) -> Unit): Disposable {
            // Subscribed at once, on the caller's thread, so a subscription the view model emits
            // right after start is not missed.
            return Observable.wrap(source)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = consumer)
        }
    }
}
