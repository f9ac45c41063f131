/*
 * Drives the protocol encryption settings screen. renderState turns each integer policy in the
 * view state into a label with fromEntryValues, using that policy's values and texts arrays. It
 * then updates the three description rows and the RC4 switch through the if-changed helpers.
 * Tapping a row opens a list picker preselected with the current value in string form. The chosen
 * string is parsed to Int and sent as an intent, and the view model's next state comes back
 * through renderState. The title and array properties are lazy and are read only when first
 * rendered or picked, once the fragment has a context.
 */
package com.torlatra.torrent.protocolencryption

import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlatra.core.common.extension.onCheck
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.reverse
import com.torlatra.core.common.extension.getArrayString
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.fromEntryValues
import com.torlatra.torrent.dialog.showListDialogPicker
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.protocolencryption.mvi.ProtocolEncryptionIntent
import com.torlatra.torrent.protocolencryption.mvi.SettingsProtocolEncryptionViewState
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProtocolSettingsFragment :
    BaseFragment<ProtocolEncryptionIntent, SettingsProtocolEncryptionViewState, EmptyState>(R.layout.fragment_settings_protocol_encription) {

    companion object {
        /**
         * Takes no arguments; every setting shown on the screen comes from the view model's state.
         */
        fun newInstance(): ProtocolSettingsFragment =
            ProtocolSettingsFragment()
    }

    /**
     * Koin scopes the view model to this fragment, so repeated calls return the same instance.
     */
    override fun createViewModel(): ProtocolEncryptionViewModel = getViewModel()

    /**
     * Lazy because getString needs an attached context; reading it during construction would
     * throw.
     */
    private val inEncPolicyTitle by lazy { getString(R.string.incoming_protocol_settings_title) }
    /**
     * Entries are strings, and the pickers parse the chosen one with toInt, so each entry must be
     * integer text or the callback throws NumberFormatException.
     */
    private val inEncPolicyValues by lazy { resources.getArrayString(R.array.in_enc_policy_types_values) }
    private val inEncPolicyTexts by lazy { resources.getArrayString(R.array.in_enc_policy_types_text) }

    private val outEncPolicyTitle by lazy { getString(R.string.outcoming_protocol_settings_title) }
    private val outEncPolicyValues by lazy { resources.getArrayString(R.array.out_enc_policy_types_values) }
    private val outEncPolicyTexts by lazy { resources.getArrayString(R.array.out_enc_policy_types_text) }

    private val allowedEncPolicyTitle by lazy { getString(R.string.level_protocol_settings_title) }
    private val allowedEncLevelValues by lazy { resources.getArrayString(R.array.allowed_enc_level_types_values) }
    private val allowedEncLevelTexts by lazy { resources.getArrayString(R.array.allowed_enc_level_types_text) }

    /**
     * Runs for each new state, and each call repeats every findViewById lookup; the !! throws if
     * the layout lacks one of these ids.
     */
    override fun renderState(state: SettingsProtocolEncryptionViewState) {
        // For example, if inEncPolicy is 1, the values array is searched with that policy and the
        // text paired with it becomes the description.
        requireView().findViewById<TextView>(R.id.in_enc_policy_description)!!.setTextViewIfChanged(
            fromEntryValues(
                state.inEncPolicy,
                inEncPolicyValues,
                inEncPolicyTexts
            )
        )
        requireView().findViewById<TextView>(R.id.out_enc_policy_description)!!.setTextViewIfChanged(
            fromEntryValues(
                state.outEncPolicy,
                outEncPolicyValues,
                outEncPolicyTexts
            )
        )
        requireView().findViewById<TextView>(R.id.allowed_enc_level_description)!!.setTextViewIfChanged(
            fromEntryValues(
                state.allowedEncLevel,
                allowedEncLevelValues,
                allowedEncLevelTexts
            )
        )
        // The switch follows state here, while user changes leave through the onCheck listener set
        // in onViewCreated.
        requireView().findViewById<Switch>(R.id.prefer_rc4)!!.setCheckedIfChanged(state.isRc4)
    }

    private fun showInEncPolicyPicker() {
        // Before the first state arrives there is nothing to preselect, so the tap is ignored.
        val state = getState() ?: return
        // The safe call skips the dialog when the fragment is detached and context is null.
        context?.showListDialogPicker(
            inEncPolicyTitle,
            inEncPolicyValues,
            inEncPolicyTexts,
            state.inEncPolicy.toString(),
            listDialogPickerDataReceived = { dispatchIntent(ProtocolEncryptionIntent.SetInEncPolicy(it.toInt())) }
        )
    }

    private fun showOutEncPolicyPicker() {
        val state = getState() ?: return
        context?.showListDialogPicker(
            outEncPolicyTitle,
            outEncPolicyValues,
            outEncPolicyTexts,
            state.outEncPolicy.toString(),
            listDialogPickerDataReceived = { dispatchIntent(ProtocolEncryptionIntent.SetOutEncPolicy(it.toInt())) }
        )
    }

    private fun showAllowedEncLevelPicker() {
        val state = getState() ?: return
        context?.showListDialogPicker(
            allowedEncPolicyTitle,
            allowedEncLevelValues,
            allowedEncLevelTexts,
            state.allowedEncLevel.toString(),
            listDialogPickerDataReceived = { dispatchIntent(ProtocolEncryptionIntent.SetAllowedEncLevel(it.toInt())) }
        )
    }

    /**
     * Only wires listeners; nothing is shown until renderState receives a state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.init()

        requireView().findViewById<ConstraintLayout>(R.id.in_enc_policy_layout)!!.onClick {
            showInEncPolicyPicker()
        }
        requireView().findViewById<ConstraintLayout>(R.id.out_enc_policy_layout)!!.onClick {
            showOutEncPolicyPicker()
        }
        requireView().findViewById<ConstraintLayout>(R.id.allowed_enc_level_layout)!!.onClick {
            showAllowedEncLevelPicker()
        }
        // The row tap acts on the switch itself instead of dispatching, so the intent is sent only
        // from the onCheck listener below.
        requireView().findViewById<ConstraintLayout>(R.id.prefer_rc4_layout)!!.onClick {
            requireView().findViewById<Switch>(R.id.prefer_rc4)!!.reverse()
        }
        // it is the switch's new checked value, passed unchanged into SetRc4Enabled.
        requireView().findViewById<Switch>(R.id.prefer_rc4)!!.onCheck {
            dispatchIntent(ProtocolEncryptionIntent.SetRc4Enabled(it))
        }
    }
}
