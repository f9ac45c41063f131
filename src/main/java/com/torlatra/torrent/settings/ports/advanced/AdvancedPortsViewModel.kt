/*
 * Drives the advanced ports screen's three switches: intents from the fragment become
 * PortToggleState actions, and reduceState folds each action into one boolean of
 * SettingsPortsAdvancedViewState. Construction dispatches NoPolicy, which loads the stored UPnP,
 * NAT-PMP and LSD flags through DiscoverySettings. Each later toggle intent both emits its action
 * and writes the new flag through the same interactor.
 */
package com.torlatra.torrent.settings.ports.advanced

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.domain.ports.DiscoverySettings
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState.IncomingPolicy
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState.LevelPolicy
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState.NoPolicy
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState.OutgoingPolicy
import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState
import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.DisabledState
import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.EnabledState
import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.ToggledState
import com.torlatra.torrent.settings.ports.advanced.contract.SettingsPortsAdvancedViewState
import io.reactivex.Observable

class AdvancedPortsViewModel(
    private val interactor: DiscoverySettings
) : StateViewModel<SettingsPortsAdvancedViewState, EncryptionPolicyState, PortToggleState>(
    SettingsPortsAdvancedViewState()
) {
    override fun mapIntent(
        state: SettingsPortsAdvancedViewState,
        intent: EncryptionPolicyState
    ): Observable<out PortToggleState> {
        return when (intent) {
            // The three reads are merged, not chained, so they run side by side and can arrive in
            // any order. That order doesn't matter, because each mapper yields an action that
            // touches a different field.
            NoPolicy -> Observable.mergeArray(
                interactor.getUpnp().map(UpnpActionMapper),
                interactor.getNatPmp().map(NatpmpActionMapper),
                interactor.getLsd().map(LsdActionMapper)
            )
            is OutgoingPolicy -> Observable.merge(
                EnabledState(intent.value).justObservable(),
                interactor.setUpnp(intent.value).toObservable()
            )
            is IncomingPolicy -> Observable.merge(
                DisabledState(intent.value).justObservable(),
                interactor.setNatPmp(intent.value).toObservable()
            )
            is LevelPolicy -> Observable.merge(
                ToggledState(intent.value).justObservable(),
                interactor.setLsd(intent.value).toObservable()
            )
        }
    }

    override fun reduceState(oldState: SettingsPortsAdvancedViewState, action: PortToggleState): SettingsPortsAdvancedViewState {
        // Each action replaces exactly one field. For example, DisabledState(true) on an all-false
        // state gives isNatPMP = true and leaves isUPnP and isLSD false.
        return when (action) {
            is EnabledState -> oldState.copy(isUPnP = action.enabled)
            is DisabledState -> oldState.copy(isNatPMP = action.enabled)
            is ToggledState -> oldState.copy(isLSD = action.enabled)
        }
    }

    init {
        dispatch(NoPolicy)
    }
}
