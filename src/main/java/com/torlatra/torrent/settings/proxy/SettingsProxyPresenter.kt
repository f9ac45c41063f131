package com.torlatra.torrent.settings.proxy

import com.torlatra.core.common.extension.justObservable
import com.torlatra.core.common.util.StorageStats
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.proxy.ProxyPrefs
import com.torlatra.torrent.settings.proxy.contract.ProxyAction
import com.torlatra.torrent.settings.proxy.contract.ProxyEffect
import com.torlatra.torrent.settings.proxy.contract.ProxyIntent
import com.torlatra.torrent.settings.proxy.contract.SettingsProxyViewState
import g.b.e_2

/**
 * Backs the proxy settings screen. Each edit intent both updates the view state and writes the
 * value through the ProxyPrefs interactor.
 */
class SettingsProxyPresenter(
        private val interactor: ProxyPrefs
) : MviViewModel<ProxyIntent, ProxyAction, SettingsProxyViewState, ProxyEffect>(SettingsProxyViewState()) {

    init {
        // Dispatched at construction so the stored values are read in before any edit. Until then
        // the SettingsProxyViewState defaults are shown.
        dispatch(ProxyIntent.LoadIntent)
    }

    override fun mapIntent(state: SettingsProxyViewState, intent: ProxyIntent): e_2<out ProxyAction> {
        return when (intent) {
            // Each stored preference maps to the same Changed action an edit produces, so loading
            // and editing share one reduce path.
            ProxyIntent.LoadIntent -> e_2.w(
                    interactor.proxyType.t { ProxyAction.TypeChangedAction(it) },
                    interactor.proxyHost.t { ProxyAction.HostChangedAction(it) },
                    interactor.proxyPort.t { ProxyAction.PortChangedAction(it) },
                    interactor.proxyUser.t { ProxyAction.UserChangedAction(it) },
                    interactor.proxyPass.t { ProxyAction.PassChangedAction(it) }
            )
            is ProxyIntent.TypeChangedIntent -> e_2.u(
                    justObservable(ProxyAction.TypeChangedAction(intent.type)),
                    interactor.setProxyType(intent.type).h()
            )
            is ProxyIntent.HostChangedIntent -> {
                // Only a valid host is shown and stored
                if (StorageStats.isValidHost(intent.host)) {
                    e_2.u(
                            justObservable(ProxyAction.HostChangedAction(intent.host)),
                            interactor.setProxyHost(intent.host).h()
                    )
                } else {
                    // A rejected host is neither stored nor shown, so the state keeps the last
                    // accepted host.
                    justObservable(ProxyAction.NoAction)
                }
            }
            is ProxyIntent.PortChangedIntent -> e_2.u(
                    justObservable(ProxyAction.PortChangedAction(intent.port)),
                    interactor.setProxyPort(intent.port).h()
            )
            is ProxyIntent.UserChangedIntent -> e_2.u(
                    justObservable(ProxyAction.UserChangedAction(intent.user)),
                    interactor.setProxyUser(intent.user).h()
            )
            is ProxyIntent.PassChangedIntent -> e_2.u(
                    justObservable(ProxyAction.PassChangedAction(intent.pass)),
                    interactor.setProxyPass(intent.pass).h()
            )
        }
    }

    override fun createSubscription(action: ProxyAction, state: SettingsProxyViewState): ProxyEffect? {
        // NoAction gets NoEffect without reaching the base implementation. Every other action is
        // left to it.
        return if (action == ProxyAction.NoAction) {
            ProxyEffect.NoEffect
        } else {
            super.createSubscription(action, state)
        }
    }

    override fun reduceState(oldState: SettingsProxyViewState, action: ProxyAction): SettingsProxyViewState {
        // Because ProxyAction is sealed, only NoAction reaches else. The base reducer is still
        // called, but its result is dropped and the old state is kept.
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
