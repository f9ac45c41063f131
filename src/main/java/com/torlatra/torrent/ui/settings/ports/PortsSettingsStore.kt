/*
 * Holds the three port values, loads them from PortSettings on creation and stores any edits. Each
 * PortEvent is mapped to an Observable of PortValue actions. reduceState then applies each action
 * by copying the state with one field replaced. Reset combines the three stored getters. A change
 * event emits its new value right away and merges that with the stream from the interactor's
 * setter.
 */
package com.torlatra.torrent.ui.settings.ports

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.presentation.option.queue.PortSettings
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.settings.ports.model.PortEvent
import com.torlatra.torrent.settings.ports.model.PortEvent.DhtPortChanged
import com.torlatra.torrent.settings.ports.model.PortEvent.P2pPortChanged
import com.torlatra.torrent.settings.ports.model.PortEvent.Reset
import com.torlatra.torrent.settings.ports.model.PortEvent.UdpPortChanged
import com.torlatra.torrent.settings.ports.model.PortValue
import com.torlatra.torrent.settings.ports.model.PortValue.DhtPort
import com.torlatra.torrent.settings.ports.model.PortValue.P2pPort
import com.torlatra.torrent.settings.ports.model.PortValue.UdpPort
import com.torlatra.torrent.settings.ports.model.SettingsPortsViewState
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Starts from a default SettingsPortsViewState, and all port reads and writes go through the
 * interactor.
 */
class PortsSettingsStore constructor(
    private val interactor: PortSettings
) : StateViewModel<SettingsPortsViewState, PortEvent, PortValue>(SettingsPortsViewState()) {

    /**
     * Loads the stored ports into the state as soon as the store is created. Until then the fields
     * keep the SettingsPortsViewState defaults.
     */
    init {
        dispatch(Reset)
    }

    /**
     * Passes the work to handleIntent, which is open so a subclass can change the mapping.
     */
    override fun mapIntent(state: SettingsPortsViewState, intent: PortEvent): Observable<out PortValue> =
        handleIntent(state, intent)

    /**
     * The current state is not used here. Reset does not fix the order in which the three values
     * arrive, because merge passes each one on as it is emitted. For example, P2pPortChanged(7000)
     * emits P2pPort(7000), which sets the state before the save finishes.
     */
    protected open fun handleIntent(state: SettingsPortsViewState, intent: PortEvent): Observable<out PortValue> =
        when (intent) {
            is Reset -> Observable.merge(
                interactor.getP2PPort().map(P2pPortActionMapper),
                interactor.getDhtPort().map(DhtPortActionMapper),
                interactor.getUdpPort().map(UdpPortActionMapper),
            )
            is P2pPortChanged -> Observable.merge(
                P2pPort(intent.value).justObservable(),
                interactor.setP2PPort(intent.value).toObservable()
            )
            is DhtPortChanged -> Observable.merge(
                DhtPort(intent.value).justObservable(),
                interactor.setDhtPort(intent.value).toObservable()
            )
            is UdpPortChanged -> Observable.merge(
                UdpPort(intent.value).justObservable(),
                interactor.setUdpPort(intent.value).toObservable()
            )
        }


    /**
     * Only the field that matches the action changes. The when covers all three PortValue types,
     * so it needs no else branch.
     */
    override fun reduceState(
        oldState: SettingsPortsViewState,
        action: PortValue
    ): SettingsPortsViewState = when (action) {
        is P2pPort -> oldState.copy(p2pPort = action.value)
        is DhtPort -> oldState.copy(dhtPort = action.value)
        is UdpPort -> oldState.copy(udpPort = action.value)
    }

    /**
     * These mappers wrap a stored Int in the matching action for the map calls in Reset.
     */
    object P2pPortActionMapper : Function<Int, P2pPort> {
        override fun apply(it: Int): P2pPort = P2pPort(it)
    }

    object DhtPortActionMapper : Function<Int, DhtPort> {
        override fun apply(it: Int): DhtPort = DhtPort(it)
    }

    object UdpPortActionMapper : Function<Int, UdpPort> {
        override fun apply(it: Int): UdpPort = UdpPort(it)
    }
}
