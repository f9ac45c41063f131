package com.torlatra.torrent.settings.ports.advanced

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.domain.ports.DiscoverySettings
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState.IncomingPolicy
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState.LevelPolicy
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState.NoPolicy
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState.OutgoingPolicy
import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState
import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.DisabledState
import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.EnabledState
import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.ToggledState
import com.torlatra.torrent.settings.ports.advanced.contract.PortsAdvancedViewState
import g.b.e_2

/**
 * The interactor is both the source of the three flags and where changes are written.
 */
class AdvancedPortsViewModel(
    private val interactor: DiscoverySettings
) : MviViewModel<PortsAdvancedViewState, EncryptionPolicyState, PortToggleState>(
    PortsAdvancedViewState()
) {
    override fun mapIntent(
        state: PortsAdvancedViewState,
        intent: EncryptionPolicyState
    ): e_2<out PortToggleState> {
        return when (intent) {
            // Initial load: each current interactor flag becomes its matching toggle state.
            NoPolicy -> e_2.w(
                interactor.upnp.t(UpnpActionMapper),
                interactor.natPmp.t(NatpmpActionMapper),
                interactor.lsd.t(LsdActionMapper)
            )
            is OutgoingPolicy -> e_2.u(
                justObservable(EnabledState(intent.value)),
                interactor.setUpnp(intent.value).h()
            )
            is IncomingPolicy -> e_2.u(
                justObservable(DisabledState(intent.value)),
                interactor.setNatPmp(intent.value).h()
            )
            is LevelPolicy -> e_2.u(
                justObservable(ToggledState(intent.value)),
                interactor.setLsd(intent.value).h()
            )
        }
    }

    override fun reduceState(oldState: PortsAdvancedViewState, action: PortToggleState): PortsAdvancedViewState {
        // Despite their names, all three states carry the new flag in enabled, so
        // DisabledState(true) turns natPmp on.
        return when (action) {
            is EnabledState -> oldState.copy(upnp = action.enabled)
            is DisabledState -> oldState.copy(natPmp = action.enabled)
            is ToggledState -> oldState.copy(lsd = action.enabled)
        }
    }

    /**
     * Dispatching NoPolicy at creation fills the state from the interactor; until then the
     * default-constructed state is shown.
     */
    init {
        dispatch(NoPolicy)
    }
}
