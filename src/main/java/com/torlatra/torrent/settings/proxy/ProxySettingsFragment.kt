package com.torlatra.torrent.settings.proxy

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.showToast
import com.torlatra.core.common.extension.stringArray
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.app.ui.dialog.lookupText
import com.torlatra.torrent.app.ui.dialog.showEditDialog
import com.torlatra.torrent.app.ui.dialog.showListDialogPicker
import com.torlatra.torrent.app.ui.screen.settings.checkInRange
import com.torlatra.torrent.settings.proxy.contract.ProxyEffect
import com.torlatra.torrent.settings.proxy.contract.ProxyIntent
import com.torlatra.torrent.settings.proxy.contract.ProxySettingsState
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProxySettingsFragment : BaseFragment<ProxyIntent, ProxySettingsState, ProxyEffect>(R.layout.fragment_settings_proxy) {

    companion object {
        fun create(): ProxySettingsFragment = ProxySettingsFragment()
    }

    /**
     * Lazy so the strings are read only once the fragment is attached and resources are reachable.
     */
    private val proxyHostTitle by lazy { getString(R.string.proxy_host_title) }
    private val proxyPortTitle by lazy { getString(R.string.proxy_port_title) }
    private val proxyUserTitle by lazy { getString(R.string.proxy_user_title) }
    private val proxyPassTitle by lazy { getString(R.string.proxy_pass_title) }
    private val proxyTypeTitle by lazy { getString(R.string.proxy_types_title) }
    /**
     * Must hold the same number of entries in the same order as typeTexts, because the picker and
     * lookupText match a stored type value to its label by position.
     */
    private val typeValues: Array<String> by lazy { resources.stringArray(R.array.proxy_types_values) }
    private val typeTexts: Array<String> by lazy { resources.stringArray(R.array.proxy_types_text) }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        val typeLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_type_layout)
        typeLayout.onClick { showProxyTypePicker() }

        val hostLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_host_layout)
        hostLayout.onClick { showProxyHostEditTextDialog() }

        val portLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_port_layout)
        portLayout.onClick { showProxyPortEditTextDialog() }

        val userLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_user_layout)
        userLayout.onClick { showProxyUserEditTextDialog() }

        val passLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_pass_layout)
        passLayout.onClick { showProxyPassEditTextDialog() }
    }

    override fun createViewModel() = getViewModel<SettingsProxyPresenter>()

    override fun renderState(state: ProxySettingsState) {
        val typeTextView = requireView().findViewById<TextView>(R.id.proxy_type_description)
        // The state holds the type as a number, while the resource arrays hold strings, so the
        // label is found through the parallel value/text arrays.
        typeTextView.setTextViewIfChanged(lookupText(state.proxyType, typeValues, typeTexts))

        val hostTextView = requireView().findViewById<TextView>(R.id.proxy_host_description)
        hostTextView.setTextViewIfChanged(state.proxyHost)

        val portTextView = requireView().findViewById<TextView>(R.id.proxy_port_description)
        // The port is kept as a number in state and shown as text.
        portTextView.setTextViewIfChanged(state.proxyPort.toString())

        val userTextView = requireView().findViewById<TextView>(R.id.proxy_user_description)
        userTextView.setTextViewIfChanged(state.proxyUser)

        val passTextView = requireView().findViewById<TextView>(R.id.proxy_pass_description)
        passTextView.setTextViewIfChanged(state.proxyPass)
    }

    private fun showProxyHostEditTextDialog() {
        // No dialog opens until a state has been rendered, so edits always start from the current
        // value.
        val host = currentState()?.proxyHost ?: return
        context?.showEditDialog(proxyHostTitle, host, InputType.TYPE_CLASS_TEXT) { input ->
            dispatch(ProxyIntent.HostChangedIntent(input))
        }
    }

    private fun showProxyPassEditTextDialog() {
        val password = currentState()?.proxyPass ?: return
        // The visible-password variation shows the stored password as plain text while editing.
        context?.showEditDialog(proxyPassTitle, password, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) { input ->
            dispatch(ProxyIntent.PassChangedIntent(input))
        }
    }

    private fun showProxyPortEditTextDialog() {
        val port = currentState()?.proxyPort ?: return
        context?.showEditDialog(proxyPortTitle, port.toString()) { input ->
            val context = this@ProxySettingsFragment.context!!
            // Port input is parsed to Int and passed to checkInRange with bounds 1024 and 65535,
            // the upper limit of the 16-bit port space, and 3128 as the last argument.
            val newPort = checkInRange(context, input.toInt(), 1024, 65535, 3128)
            dispatch(ProxyIntent.PortChangedIntent(newPort))
        }
    }

    private fun showProxyTypePicker() {
        val type = currentState()?.proxyType ?: return
        // The current type is passed as a string to match the entries of typeValues, and the
        // chosen value is parsed back to Int before dispatch.
        context?.showListDialogPicker(proxyTypeTitle, typeValues, typeTexts, type.toString()) { input ->
            dispatch(ProxyIntent.TypeChangedIntent(input.toInt()))
        }
    }

    private fun showProxyUserEditTextDialog() {
        val user = currentState()?.proxyUser ?: return
        context?.showEditDialog(proxyUserTitle, user, InputType.TYPE_CLASS_TEXT) { input ->
            dispatch(ProxyIntent.UserChangedIntent(input))
        }
    }

    override fun showError(subscription: ProxyEffect) {
        when (subscription) {
            ProxyEffect.NoEffect -> showToast(R.string.not_correct_hostname)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
