/*
 * Runs a one-way state loop. Each dispatched intent is paired with the latest state and turned
 * into a stream of actions by mapIntent, off the main thread. Each action is then reduced against
 * the latest state, and the result is pushed back into the state subject. Reducing may also emit a
 * one-off subscription. asFlowSource keeps one shared stream per intent type, and onCleared
 * disposes both the loop and those streams.
 */
package com.torlatra.torrent.presentation.ui.base.mvi

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.reflect.KClass

abstract class MviViewModel<Intent : Any, Action : Any, State : Any, Subscription : Any>(
    initialState: State
) : ViewModel() {

    private val intents: PublishSubject<Intent> = PublishSubject.create()

    private val subscriptions: PublishSubject<Subscription> = PublishSubject.create()

    /**
     * The BehaviorSubject replays the latest state to new observers, so a view that subscribes
     * late still gets the current state. Subscriptions use a PublishSubject and are lost if nobody
     * is observing.
     */
    private val states: BehaviorSubject<State> = BehaviorSubject.create()

    private val intentStreams: MutableMap<KClass<out Intent>, SwitchableObservable<*>> = mutableMapOf()

    private val disposables = CompositeDisposable()

    init {
        // The subject is seeded before the pipeline is built because withLatestFrom drops intents
        // until the state source has emitted once.
        states.onNext(initialState)

        // intent -> actions (with latest state) -> reduced state -> back into states
        disposables += intents
            .withLatestFrom(getStates(), BiFunction(this::runEffect))
            .flatMap { it }
            .withLatestFrom(getStates(), BiFunction(this::reduce))
            .subscribeBy(onNext = states::onNext)
    }

    /**
     * The work runs on the io scheduler and results come back on the main thread, so reduce and
     * the state observers run on the main thread.
     */
    private fun runEffect(intent: Intent, state: State): Observable<out Action> =
        mapIntent(state, intent).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun reduce(action: Action, oldState: State): State {
        val newState = reduceState(oldState, action)
        // A null here means the action only changes state and sends nothing to the view.
        val subscription = createSubscription(action, newState) ?: return newState
        subscriptions.onNext(subscription)
        return newState
    }

    override fun onCleared() {
        super.onCleared()

        disposables.clear()

        intentStreams.values.forEach(SwitchableObservable<*>::dispose)
        intentStreams.clear()
    }

    protected open fun mapIntent(state: State, intent: Intent): Observable<out Action> =
        Observable.empty()

    protected open fun createSubscription(action: Action, state: State): Subscription? = null

    protected open fun reduceState(oldState: State, action: Action): State = oldState

    // One shared stream per intent type; later registrations of the same type
    // feed the existing stream and get an empty observable back.
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Any> Observable<T>.asFlowSource(
        intentType: KClass<out Intent>
    ): Observable<T> {
        val duplicate = intentStreams.containsKey(intentType)
        if (!duplicate) {
            intentStreams[intentType] = toSwitchable()
        }
        val intentStream = intentStreams[intentType] as Observable<T>
        intentStream.switchSource(this)
        if (duplicate) {
            return Observable.empty()
        }
        return intentStream
    }

    fun getStates(): ObservableSource<State> = states

    fun getSubscriptions(): ObservableSource<Subscription> = subscriptions

    fun dispatch(intent: Intent) = intents.onNext(intent)
}
