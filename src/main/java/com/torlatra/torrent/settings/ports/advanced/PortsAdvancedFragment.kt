/*
 * Shows the advanced ports screen as three checkboxes wired to AdvancedPortsViewModel. Checkbox
 * changes become intents, and renderState writes the resulting state back to the boxes. As a
 * result, the view model's state, including the flags loaded at startup, decides what is checked.
 */
package com.torlatra.torrent.settings.ports.advanced

import android.os.Bundle
import android.view.View
import com.torlatra.core.common.extension.onCheck
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.reverse
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.settings.ports.advanced.contract.EncryptionPolicyState
import com.torlatra.torrent.settings.ports.advanced.contract.SettingsPortsAdvancedViewState
import kotlinx.android.synthetic.main.fragment_settings_ports_advanced.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PortsAdvancedFragment :
    BaseFragment<EncryptionPolicyState, SettingsPortsAdvancedViewState, EmptyState>(R.layout.fragment_settings_ports_advanced) {
    override fun createViewModel(): AdvancedPortsViewModel = getViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar.init()

        // Tapping a whole row toggles its checkbox
        upnp_layout.onClick {
            // Flipping the box here, instead of dispatching directly, sends a row tap down the
            // same onCheck path as a tap on the box itself.
            upnp.reverse()
        }

        natpmp_layout.onClick {
            natpmp.reverse()
        }

        lsd_layout.onClick {
            lsd.reverse()
        }

        upnp.onCheck {
            // Each box sends its new checked value in its own intent type. The view model stores
            // OutgoingPolicy in isUPnP, IncomingPolicy in isNatPMP and LevelPolicy in isLSD.
            dispatchIntent(EncryptionPolicyState.OutgoingPolicy(it))
        }

        natpmp.onCheck {
            dispatchIntent(EncryptionPolicyState.IncomingPolicy(it))
        }

        lsd.onCheck {
            dispatchIntent(EncryptionPolicyState.LevelPolicy(it))
        }
    }

    /**
     * Each box reads only its own field, which the matching reducer branch sets: isUPnP from
     * EnabledState, isNatPMP from DisabledState, isLSD from ToggledState.
     */
    override fun renderState(state: SettingsPortsAdvancedViewState) {
        upnp.setCheckedIfChanged(state.isUPnP)
        natpmp.setCheckedIfChanged(state.isNatPMP)
        lsd.setCheckedIfChanged(state.isLSD)
    }

    companion object {
        /**
         * Takes no arguments; the view model and its dependencies are resolved by Koin in
         * createViewModel.
         */
        fun newInstance(): PortsAdvancedFragment {
            return PortsAdvancedFragment()
        }
    }
}
