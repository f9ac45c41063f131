/*
 * Shows the privacy policy screen as an MVI fragment. Checkbox and button events are dispatched as
 * effects to PrivacyPolicyViewModel, and each rendered state turns the accept button on or off.
 * One-shot DialogAction2 values come back through onSubscriptionReceived. Accepting stores the
 * accepted flag and asks the host Navigator to move on, while dismissing stops the torrent service
 * and then calls killProcess.
 */
package com.torlatra.torrent.privacypolicy

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import com.torlatra.core.common.extension.killProcess
import com.torlatra.core.common.extension.onCheck
import com.torlatra.core.common.extension.onClick
import com.torlatra.torrent.R
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import com.torlatra.torrent.presentation.service.TorrentService.Companion.serviceIntent
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.navigation.Navigator
import com.torlatra.torrent.privacy.DialogAction2
import com.torlatra.torrent.privacy.PrivacyPolicyEffect
import com.torlatra.torrent.privacy.PrivacyPolicyViewState
import kotlinx.android.synthetic.main.fragment_privacy_policy.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PrivacyPolicyFragment : BaseFragment<PrivacyPolicyEffect, PrivacyPolicyViewState, DialogAction2>(
    R.layout.fragment_privacy_policy
) {
    companion object {
        fun newInstance() = PrivacyPolicyFragment()
    }

    // Lazy, so the activity is read only on first use. The cast throws if the host does not
    // implement Navigator.
    private val navigator: Navigator by lazy { appCompatActivity as Navigator }
    private val privacyPolicyUrl = "http://appvendor.example/privacypolicy"

    private fun setupViews() {
        // Through the view model's mapIntent and createSubscription, the close button ends in
        // DismissDialog and the accept button ends in AcceptDialog.
        btnCloseApp.onClick { dispatchIntent(PrivacyPolicyEffect.ShowCopyright) }
        btnAcceptPrivacyPolicy.onClick { dispatchIntent(PrivacyPolicyEffect.ShowPrivacyPolicy) }
        // Each checkbox change is sent with its new checked value, and the view model updates one
        // of the two selection flags that renderState combines.
        privacy_policy_checkbox.onCheck { value -> dispatchIntent(PrivacyPolicyEffect.PrivacyPolicyResult(value)) }
        privacy_policy_copyrightCheckbox.onCheck { value -> dispatchIntent(PrivacyPolicyEffect.CopyrightResult(value)) }

        // Wraps the localized label in an anchor that points at the policy URL; the movement
        // method set next is what makes the link respond to taps.
        link_to_privacy_policy.text = Html.fromHtml("<a href='$privacyPolicyUrl'>${getString(R.string.privacy_policy_link)}</a>")
        link_to_privacy_policy.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    override fun onSubscriptionReceived(subscription: DialogAction2) {
        when(subscription)
        {
            DialogAction2.AcceptDialog -> {
                // The flag is written before navigating, so it is already stored when the
                // navigator changes screens.
                isPrivacyPolicyAccepted = true
                navigator.onTop()
            }
            DialogAction2.DismissDialog -> {
                // The service is stopped before killProcess is called, so the stop request is sent
                // while the process still runs.
                appCompatActivity.stopService(context!!.serviceIntent())
                killProcess()
            }
        }
    }

    override fun createViewModel(): PrivacyPolicyViewModel {
        return getViewModel()
    }

    override fun renderState(state: PrivacyPolicyViewState) {
        // The button is enabled only while both flags are true, that is, once both checkboxes are
        // checked; unchecking either one disables it again.
        btnAcceptPrivacyPolicy.isEnabled = state.isCopyrightSelected && state.isPrivacyPolicySelected
    }
}
