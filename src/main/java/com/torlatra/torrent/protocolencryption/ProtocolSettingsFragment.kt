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
import com.torlatra.core.common.extension.stringArray
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.lookupText
import com.torlatra.torrent.dialog.showListDialogPicker
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.protocolencryption.mvi.ProtocolEncryptionIntent
import com.torlatra.torrent.protocolencryption.mvi.ProtocolEncryptionState
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProtocolSettingsFragment :
    BaseFragment<ProtocolEncryptionIntent, ProtocolEncryptionState>(R.layout.fragment_settings_protocol_encription) {

    companion object {
        fun newInstance(): ProtocolSettingsFragment =
            ProtocolSettingsFragment()
    }

    /**
     * Koin scopes the view model to this fragment, so repeated reads return the same instance.
     */
    override val viewModel: ProtocolEncryptionViewModel
        get() = getViewModel(ProtocolEncryptionViewModel::class)

    /**
     * The lazy reads happen on first use, which must come after the fragment is attached, or
     * getString throws.
     */
    private val inEncPolicyTitle by lazy { getString(R.string.incoming_protocol_settings_title) }
    /**
     * Each values array is handed over together with its texts array, so both must keep the same
     * order and length.
     */
    private val inEncPolicyValues by lazy { resources.stringArray(R.array.in_enc_policy_types_values) }
    private val inEncPolicyTexts by lazy { resources.stringArray(R.array.in_enc_policy_types_text) }

    private val outEncPolicyTitle by lazy { getString(R.string.outcoming_protocol_settings_title) }
    private val outEncPolicyValues by lazy { resources.stringArray(R.array.out_enc_policy_types_values) }
    private val outEncPolicyTexts by lazy { resources.stringArray(R.array.out_enc_policy_types_text) }

    private val allowedEncPolicyTitle by lazy { getString(R.string.level_protocol_settings_title) }
    private val allowedEncLevelValues by lazy { resources.stringArray(R.array.allowed_enc_level_types_values) }
    private val allowedEncLevelTexts by lazy { resources.stringArray(R.array.allowed_enc_level_types_text) }

    override fun bindState(state: ProtocolEncryptionState) {
        requireView().findViewById<TextView>(R.id.in_enc_policy_description).setTextViewIfChanged(
            state.inEncPolicy.lookupText(
                inEncPolicyValues,
                inEncPolicyTexts
            )
        )
        requireView().findViewById<TextView>(R.id.out_enc_policy_description).setTextViewIfChanged(
            state.outEncPolicy.lookupText(
                outEncPolicyValues,
                outEncPolicyTexts
            )
        )
        requireView().findViewById<TextView>(R.id.allowed_enc_level_description).setTextViewIfChanged(
            state.allowedEncLevel.lookupText(
                allowedEncLevelValues,
                allowedEncLevelTexts
            )
        )
        requireView().findViewById<Switch>(R.id.prefer_rc4).setCheckedIfChanged(state.rc4Enabled)
    }

    private fun showInEncPolicyPicker() {
        // With no state yet, there is no current value to preselect, so the picker is not shown.
        val state = currentState ?: return
        // If the fragment is detached and the context is null, nothing is shown.
        context?.showListDialogPicker(
            inEncPolicyTitle,
            inEncPolicyValues,
            inEncPolicyTexts,
            state.inEncPolicy.toString(),
            onItemChanged = { sendIntent(ProtocolEncryptionIntent.SetInEncPolicy(it.toInt())) }
        )
    }

    private fun showOutEncPolicyPicker() {
        val state = currentState ?: return
        context?.showListDialogPicker(
            outEncPolicyTitle,
            outEncPolicyValues,
            outEncPolicyTexts,
            state.outEncPolicy.toString(),
            onItemChanged = { sendIntent(ProtocolEncryptionIntent.SetOutEncPolicy(it.toInt())) }
        )
    }

    private fun showAllowedEncLevelPicker() {
        val state = currentState ?: return
        context?.showListDialogPicker(
            allowedEncPolicyTitle,
            allowedEncLevelValues,
            allowedEncLevelTexts,
            state.allowedEncLevel.toString(),
            onItemChanged = { sendIntent(ProtocolEncryptionIntent.SetAllowedEncLevel(it.toInt())) }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        requireView().findViewById<ConstraintLayout>(R.id.in_enc_policy_layout).onClick {
            showInEncPolicyPicker()
        }
        requireView().findViewById<ConstraintLayout>(R.id.out_enc_policy_layout).onClick {
            showOutEncPolicyPicker()
        }
        requireView().findViewById<ConstraintLayout>(R.id.allowed_enc_level_layout).onClick {
            showAllowedEncLevelPicker()
        }
        // A row click only flips the switch. The intent is sent from the switch's check handler.
        requireView().findViewById<ConstraintLayout>(R.id.prefer_rc4_layout).onClick {
            requireView().findViewById<Switch>(R.id.prefer_rc4).reverse()
        }
        requireView().findViewById<Switch>(R.id.prefer_rc4).onCheck {
            sendIntent(ProtocolEncryptionIntent.SetRc4Enabled(it))
        }
    }
}
