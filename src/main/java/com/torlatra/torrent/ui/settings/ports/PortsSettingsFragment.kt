/*
 * Shows the P2P, DHT and UDP tracker port values and lets the user edit each one through a text
 * dialog. State arrives from PortsSettingsStore through renderState, which writes each port into
 * its description TextView. A tap on a row opens a dialog pre-filled from the last state. The
 * confirmed text is turned into a number and checked, then goes back to the store as a PortEvent
 * through dispatchIntent. A dialog can only open once the store has produced a state.
 */
package com.torlatra.torrent.ui.settings.ports

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.showEditTextDialog
import com.torlatra.torrent.limits.checkValue
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.settings.ports.model.PortEvent
import com.torlatra.torrent.settings.ports.model.PortEvent.DhtPortChanged
import com.torlatra.torrent.settings.ports.model.PortEvent.P2pPortChanged
import com.torlatra.torrent.settings.ports.model.PortEvent.UdpPortChanged
import com.torlatra.torrent.settings.ports.model.SettingsPortsViewState
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Built on the MVI base with the fragment_settings_ports layout and no options menu; EmptyState is
 * the third type argument.
 */
class PortsSettingsFragment :
    BaseFragment<PortEvent, SettingsPortsViewState, EmptyState>(
        layoutRes = R.layout.fragment_settings_ports,
        hasMenu = false
    ) {

    companion object {
        fun newInstance(): PortsSettingsFragment = PortsSettingsFragment()
    }

    /**
     * Each title is read lazily on first use, which happens only inside a dialog method after the
     * context check has passed.
     */
    private val p2pPortTitle by lazy { getString(R.string.p2p_port_title) }
    private val dhtPortTitle by lazy { getString(R.string.dht_port_title) }
    private val udpPortTitle by lazy { getString(R.string.udp_tracker_port_title) }

    /**
     * Shows nothing if there is no state yet or the fragment has no context. The dialog opens
     * pre-filled with the current P2P port. The confirmed text goes to checkValue with bounds
     * 1024..65535 and a fallback of 6881.
     */
    private fun showP2pPortEditTextDialog() =
        getState()?.let { state ->
            context?.let { context ->
                context.showEditTextDialog(
                    title = p2pPortTitle,
                    currentValue = state.p2pPort.toString(),
                    callback = {
                        val result = requireContext().checkValue(it.toIntOrNull() ?: 6881, 1024, 65535, current = 6881)
                        sendIntent(P2pPortChanged(result))
                    })

            }
        }

    /**
     * Same flow as the P2P dialog, but text that is not a number falls back to 43133 before
     * checkValue, and 43133 is also passed as current.
     */
    private fun showDhtPortEditTextDialog() =
        getState()?.let { state ->
            context?.let { context ->
                context.showEditTextDialog(
                    title = dhtPortTitle,
                    currentValue = state.dhtPort.toString(),
                    callback = {
                        val result = requireContext().checkValue(it.toIntOrNull() ?: 43133, 1024, 65535, current = 43133)
                        sendIntent(DhtPortChanged(result))
                    })

            }
        }

    /**
     * Same flow again for the UDP tracker port, with 43130 as both the fallback for text that is
     * not a number and current.
     */
    private fun showUdpPortEditTextDialog() =
        getState()?.let { state ->
            context?.let { context ->
                context.showEditTextDialog(
                    title = udpPortTitle,
                    currentValue = state.udpPort.toString(),
                    callback = {
                        val result = requireContext().checkValue(it.toIntOrNull() ?: 43130, 1024, 65535, current = 43130)
                        sendIntent(UdpPortChanged(result))
                    })

            }
        }

    /**
     * Gets the store from Koin, so the instance is tied to the fragment's ViewModel scope and not
     * created fresh on each call.
     */
    override fun createViewModel(): PortsSettingsStore {
        return getViewModel<PortsSettingsStore>()
    }

    /**
     * Every dialog callback sends its event through this single path into the base class
     * dispatcher.
     */
    private fun sendIntent(intent: PortEvent) {
        dispatchIntent(intent)
    }

    override fun renderState(state: SettingsPortsViewState) {
        renderPorts(state)
    }

    /**
     * requireView and each !! throw if the view is gone or the layout lacks one of the three ids.
     * For example, a state with p2pPort 6881 writes "6881" into p2p_port_description.
     */
    protected open fun renderPorts(state: SettingsPortsViewState) = requireView().let {

        val p2pPortTextView = it.findViewById<TextView>(R.id.p2p_port_description)!!
        p2pPortTextView.setTextViewIfChanged( state.p2pPort.toString())

        val dhtPortTextView = it.findViewById<TextView>(R.id.dht_port_description)!!
        dhtPortTextView.setTextViewIfChanged( state.dhtPort.toString())

        val udpPortTextView = it.findViewById<TextView>(R.id.udp_port_description)!!
        udpPortTextView.setTextViewIfChanged( state.udpPort.toString())
    }

    /**
     * The body is a let expression, so its value becomes the function result. The final Unit keeps
     * that result Unit whatever onClick returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = requireView().let {

        val toolbar = it.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.init()

        // Each port row is a ConstraintLayout, and a tap on it opens the matching dialog.
        it.findViewById<ConstraintLayout>(R.id.p2p_port_layout)!!.onClick {
            showP2pPortEditTextDialog()
        }

        it.findViewById<ConstraintLayout>(R.id.dht_port_layout)!!.onClick {
            showDhtPortEditTextDialog()
        }

        it.findViewById<ConstraintLayout>(R.id.udp_port_layout)!!.onClick {
            showUdpPortEditTextDialog()
        }

        Unit
    }

}
