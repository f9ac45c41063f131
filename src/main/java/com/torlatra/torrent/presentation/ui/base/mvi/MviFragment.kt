package com.torlatra.torrent.presentation.ui.base.mvi

import com.torlatra.torrent.presentation.ui.base.ArgumentFragment
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

abstract class MviFragment<Intent : Any, State : Any, Subscription : Any>(
    private val initialIntent: Intent? = null
) : ArgumentFragment() {

    private val viewModel: MviViewModel<Intent, *, State, Subscription> by lazy { createViewModel() }

    private val disposables = CompositeDisposable()

    private var state: State? = null

    protected fun getState(): State? =  state

    protected abstract fun createViewModel(): MviViewModel<Intent, *, State, Subscription>

    private fun onStateReceived(state: State) {
        this.state = state
        renderState(state)
    }

    // Hook for subclasses; does nothing by default.
    protected open fun onSubscriptionReceived(subscription: Subscription) {
    }

    protected abstract fun renderState(state: State)

    protected fun dispatchIntent(intent: Intent) {
        viewModel.dispatch(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the initial intent is sent again each time the fragment returns
        // to the foreground.
        initialIntent?.let(this::dispatchIntent)
    }

    override fun onStart() {
        super.onStart()

        // Subscribed again on each start; the states subject replays its latest value, so
        // renderState gets the current state at once. Subscriptions emitted while stopped are not
        // replayed.
        disposables.addAll(
            subscribeOnMainThread(viewModel.getStates(), this::onStateReceived),
            subscribeOnMainThread(
                viewModel.getSubscriptions(),
                this::onSubscriptionReceived
            )
        )
    }

    override fun onStop() {
        super.onStop()
        // clear() rather than dispose() keeps the composite usable for the next onStart.
        disposables.clear()
    }

    private companion object {

        private fun <T : Any> subscribeOnMainThread(source: ObservableSource<T>, consumer: (T) -> Unit): Disposable {
            return Observable.wrap(source)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onNext = consumer)
        }
    }

}
