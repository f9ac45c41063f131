/*
 * Drives the proxy settings screen by turning view intents into actions, folding those actions
 * into an immutable SettingsProxyViewState and writing edits to ProxyPrefs. mapIntent builds a
 * stream of actions for each intent, and reduceState copies each action's value into one field.
 * createSubscription maps NoAction to NoEffect and passes every other action to the base class. A
 * LoadIntent sent at construction fills the state from stored prefs, and each later edit updates
 * the state and stores the value in one merged stream.
 */
package com.torlatra.torrent.settings.proxy

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.proxy.ProxyPrefs
import com.torlatra.torrent.proxy.isValidHost
import com.torlatra.torrent.settings.proxy.contract.ProxyAction
import com.torlatra.torrent.settings.proxy.contract.ProxyEffect
import com.torlatra.torrent.settings.proxy.contract.ProxyIntent
import com.torlatra.torrent.settings.proxy.contract.SettingsProxyViewState
import io.reactivex.Observable

class SettingsProxyPresenter(
        private val interactor: ProxyPrefs
) : MviViewModel<ProxyIntent, ProxyAction, SettingsProxyViewState, ProxyEffect>(SettingsProxyViewState()) {

    init {
        // Sent from init so stored values replace the SettingsProxyViewState defaults before the
        // user edits anything.
        dispatch(ProxyIntent.LoadIntent)
    }

    override fun mapIntent(state: SettingsProxyViewState, intent: ProxyIntent): Observable<out ProxyAction> {
        return when (intent) {
            // The five reads are merged, not chained, so their actions may arrive in any order.
            // Each action sets a different field, so the final state is the same whatever the
            // order.
            ProxyIntent.LoadIntent -> Observable.mergeArray(
                    interactor.getProxyType().map { ProxyAction.TypeChangedAction(it) },
                    interactor.getProxyHost().map { ProxyAction.HostChangedAction(it) },
                    interactor.getProxyPort().map { ProxyAction.PortChangedAction(it) },
                    interactor.getProxyUser().map { ProxyAction.UserChangedAction(it) },
                    interactor.getProxyPass().map { ProxyAction.PassChangedAction(it) }
            )
            is ProxyIntent.TypeChangedIntent -> Observable.merge(
                    ProxyAction.TypeChangedAction(intent.type).justObservable(),
                    interactor.setProxyType(intent.type).toObservable()
            )
            is ProxyIntent.HostChangedIntent -> {
                // Only a valid host is shown and stored
                if (isValidHost(intent.host)) {
                    // The action updates the shown state right away, while the store call runs as
                    // its own merged stream, so neither waits on the other.
                    Observable.merge(
                            ProxyAction.HostChangedAction(intent.host).justObservable(),
                            interactor.setProxyHost(intent.host).toObservable()
                    )
                } else {
                    // A host rejected by isValidHost yields NoAction, which reduceState ignores.
                    // proxyHost keeps its last value and nothing is stored.
                    ProxyAction.NoAction.justObservable()
                }
            }
            is ProxyIntent.PortChangedIntent -> Observable.merge(
                    ProxyAction.PortChangedAction(intent.port).justObservable(),
                    interactor.setProxyPort(intent.port).toObservable()
            )
            is ProxyIntent.UserChangedIntent -> Observable.merge(
                    ProxyAction.UserChangedAction(intent.user).justObservable(),
                    interactor.setProxyUser(intent.user).toObservable()
            )
            is ProxyIntent.PassChangedIntent -> Observable.merge(
                    ProxyAction.PassChangedAction(intent.pass).justObservable(),
                    interactor.setProxyPass(intent.pass).toObservable()
            )
        }
    }

    /**
     * NoAction is answered here with NoEffect and never reaches the base class.
     */
    override fun createSubscription(action: ProxyAction, state: SettingsProxyViewState): ProxyEffect? {
        return if (action == ProxyAction.NoAction) {
            ProxyEffect.NoEffect
        } else {
            super.createSubscription(action, state)
        }
    }

    override fun reduceState(oldState: SettingsProxyViewState, action: ProxyAction): SettingsProxyViewState {
        // Each change action copies only its own field into a new state. Any other action, which
        // here can only be NoAction, returns oldState unchanged, and the result of
        // super.reduceState is discarded.
        return when (action) {
            is ProxyAction.TypeChangedAction -> oldState.copy(proxyType = action.type)
            is ProxyAction.HostChangedAction -> oldState.copy(proxyHost = action.host)
            is ProxyAction.PortChangedAction -> oldState.copy(proxyPort = action.port)
            is ProxyAction.UserChangedAction -> oldState.copy(proxyUser = action.user)
            is ProxyAction.PassChangedAction -> oldState.copy(proxyPass = action.pass)
            else -> super.reduceState(oldState, action).run { oldState }
        }
    }
}
