package com.torlatra.torrent.ui.settings.ports

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.presentation.option.queue.PortSettings
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.settings.ports.model.PortEvent
import com.torlatra.torrent.settings.ports.model.PortEvent.DhtPortChanged
import com.torlatra.torrent.settings.ports.model.PortEvent.P2pPortChanged
import com.torlatra.torrent.settings.ports.model.PortEvent.Reset
import com.torlatra.torrent.settings.ports.model.PortEvent.UdpPortChanged
import com.torlatra.torrent.settings.ports.model.PortValue
import com.torlatra.torrent.settings.ports.model.PortValue.DhtPort
import com.torlatra.torrent.settings.ports.model.PortValue.P2pPort
import com.torlatra.torrent.settings.ports.model.PortValue.UdpPort
import com.torlatra.torrent.settings.ports.model.PortsViewState
import io.reactivex.Observable
import io.reactivex.functions.Function

class PortsSettingsStore constructor(
    private val interactor: PortSettings
) : MviViewModel<PortsViewState, PortEvent, PortValue>(PortsViewState()) {

    /**
     * Loads the stored ports into the state as soon as the store is created. Until then the fields
     * keep the PortsViewState defaults.
     */
    init {
        dispatch(Reset)
    }

    override fun processIntent(state: PortsViewState, intent: PortEvent): Observable<out PortValue> =
        handleIntent(state, intent)

    override fun reduce(state: PortsViewState, action: PortValue): PortsViewState =
        reduceState(state, action)

    protected open fun handleIntent(state: PortsViewState, intent: PortEvent): Observable<out PortValue> =
        when (intent) {
            is Reset -> Observable.merge(
                interactor.p2pPort.map(P2pPortActionMapper),
                interactor.dhtPort.map(DhtPortActionMapper),
                interactor.udpPort.map(UdpPortActionMapper),
            )
            is P2pPortChanged -> Observable.merge(
                justObservable(P2pPort(intent.value)),
                interactor.setP2PPort(intent.value).toObservable()
            )
            is DhtPortChanged -> Observable.merge(
                justObservable(DhtPort(intent.value)),
                interactor.setDhtPort(intent.value).toObservable()
            )
            is UdpPortChanged -> Observable.merge(
                justObservable(UdpPort(intent.value)),
                interactor.setUdpPort(intent.value).toObservable()
            )
        }


    /**
     * Each action replaces exactly one port and keeps the other two from oldState.
     */
    protected open fun reduceState(
        oldState: PortsViewState,
        action: PortValue
    ): PortsViewState = when (action) {
        is P2pPort -> oldState.copy(p2pPort = action.value)
        is DhtPort -> oldState.copy(dhtPort = action.value)
        is UdpPort -> oldState.copy(udpPort = action.value)
    }

    /**
     * These are singleton mapping functions, so one instance is reused for every emitted value.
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
