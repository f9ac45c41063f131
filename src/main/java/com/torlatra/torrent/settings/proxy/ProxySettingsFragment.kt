/*
 * Runs the proxy settings screen and turns user edits into intents for an MVI view model. Tapping
 * a row opens a text dialog or list picker filled from the latest state, and confirming dispatches
 * a ProxyIntent. Each new SettingsProxyViewState is written back to the row descriptions by
 * renderState. Every dialog helper does nothing until a state has been received, and effects
 * arrive in onSubscriptionReceived.
 */
package com.torlatra.torrent.settings.proxy

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.showToast
import com.torlatra.core.common.extension.getArrayString
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.fromEntryValues
import com.torlatra.torrent.dialog.showEditTextDialog
import com.torlatra.torrent.dialog.showListDialogPicker
import com.torlatra.torrent.limits.checkValue
import com.torlatra.torrent.settings.proxy.contract.ProxyEffect
import com.torlatra.torrent.settings.proxy.contract.ProxyIntent
import com.torlatra.torrent.settings.proxy.contract.SettingsProxyViewState
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The type arguments tie this fragment to the proxy intents, view state and effects of
 * SettingsProxyPresenter, which createViewModel gets through Koin.
 */
class ProxySettingsFragment : BaseFragment<ProxyIntent, SettingsProxyViewState, ProxyEffect>(R.layout.fragment_settings_proxy) {

    companion object {
        fun create(): ProxySettingsFragment = ProxySettingsFragment()
    }

    /**
     * The titles are resolved lazily, so getString first runs when a dialog opens on an attached
     * fragment rather than at construction.
     */
    private val proxyHostTitle by lazy { getString(R.string.proxy_host_title) }
    private val proxyPortTitle by lazy { getString(R.string.proxy_port_title) }
    private val proxyUserTitle by lazy { getString(R.string.proxy_user_title) }
    private val proxyPassTitle by lazy { getString(R.string.proxy_pass_title) }
    private val proxyTypeTitle by lazy { getString(R.string.proxy_types_title) }
    /**
     * Must hold the same number of entries in the same order as typeTexts, because the picker and
     * fromEntryValues match a stored type value to its label by position.
     */
    private val typeValues: Array<String> by lazy { resources.getArrayString(R.array.proxy_types_values) }
    private val typeTexts: Array<String> by lazy { resources.getArrayString(R.array.proxy_types_text) }

    /**
     * Each row is looked up with !!, so the layout must define all five ids. The view parameter is
     * unused, and the same root is reached through requireView.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.init()

        val typeLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_type_layout)!!
        typeLayout.onClick { showProxyTypePicker() }

        val hostLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_host_layout)!!
        hostLayout.onClick { showProxyHostEditTextDialog() }

        val portLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_port_layout)!!
        portLayout.onClick { showProxyPortEditTextDialog() }

        val userLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_user_layout)!!
        userLayout.onClick { showProxyUserEditTextDialog() }

        val passLayout = requireView().findViewById<ConstraintLayout>(R.id.proxy_pass_layout)!!
        passLayout.onClick { showProxyPassEditTextDialog() }
    }

    override fun createViewModel() = getViewModel<SettingsProxyPresenter>()

    /**
     * The views are looked up again on every render. The stored numeric type is mapped to its
     * label by fromEntryValues, and the Int port is shown through toString.
     */
    override fun renderState(state: SettingsProxyViewState) {
        val typeTextView = requireView().findViewById<TextView>(R.id.proxy_type_description)!!
        typeTextView.setTextViewIfChanged(fromEntryValues(state.proxyType, typeValues, typeTexts))

        val hostTextView = requireView().findViewById<TextView>(R.id.proxy_host_description)!!
        hostTextView.setTextViewIfChanged(state.proxyHost)

        val portTextView = requireView().findViewById<TextView>(R.id.proxy_port_description)!!
        portTextView.setTextViewIfChanged(state.proxyPort.toString())

        val userTextView = requireView().findViewById<TextView>(R.id.proxy_user_description)!!
        userTextView.setTextViewIfChanged(state.proxyUser)

        val passTextView = requireView().findViewById<TextView>(R.id.proxy_pass_description)!!
        passTextView.setTextViewIfChanged(state.proxyPass)
    }

    private fun showProxyHostEditTextDialog() {
        // Before any state arrives getState is null and the tap is ignored; the same guard opens
        // each dialog helper below.
        val host = getState()?.proxyHost ?: return
        context?.showEditTextDialog(proxyHostTitle, host, InputType.TYPE_CLASS_TEXT) { input ->
            dispatchIntent(ProxyIntent.HostChangedIntent(input))
        }
    }

    private fun showProxyPassEditTextDialog() {
        val password = getState()?.proxyPass ?: return
        // The visible-password variation keeps the text readable while it is edited.
        context?.showEditTextDialog(proxyPassTitle, password, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) { input ->
            dispatchIntent(ProxyIntent.PassChangedIntent(input))
        }
    }

    private fun showProxyPortEditTextDialog() {
        val port = getState()?.proxyPort ?: return
        // Input that does not parse as an Int, such as "abc" or an empty field, returns from the
        // lambda without dispatching, so the stored port stays as it was.
        context?.showEditTextDialog(proxyPortTitle, port.toString()) { input ->
            val context = this@ProxySettingsFragment.context!!
            // Port input is parsed to Int and passed to checkValue with bounds 1024 and 65535,
            // the upper limit of the 16-bit port space, and 3128 as the last argument.
            val newPort = context.checkValue(input.toIntOrNull() ?: return@showEditTextDialog, 1024, 65535, 3128)
            dispatchIntent(ProxyIntent.PortChangedIntent(newPort))
        }
    }

    private fun showProxyTypePicker() {
        val type = getState()?.proxyType ?: return
        // The current type is passed as a string so it can match the string entries of typeValues.
        // The chosen entry is turned back with toInt, so every entry in proxy_types_values must be
        // an integer string, or toInt throws.
        context?.showListDialogPicker(proxyTypeTitle, typeValues, typeTexts, type.toString()) { input ->
            dispatchIntent(ProxyIntent.TypeChangedIntent(input.toInt()))
        }
    }

    private fun showProxyUserEditTextDialog() {
        val user = getState()?.proxyUser ?: return
        context?.showEditTextDialog(proxyUserTitle, user, InputType.TYPE_CLASS_TEXT) { input ->
            dispatchIntent(ProxyIntent.UserChangedIntent(input))
        }
    }

    /**
     * The when handles the single NoEffect case by showing the not_correct_hostname string as a
     * toast.
     */
    override fun onSubscriptionReceived(subscription: ProxyEffect) {
        when (subscription) {
            ProxyEffect.NoEffect -> showToast(R.string.not_correct_hostname)
        }
    }

    /**
     * Only delegates to the base class; no view is kept in a field, so nothing needs clearing
     * here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
