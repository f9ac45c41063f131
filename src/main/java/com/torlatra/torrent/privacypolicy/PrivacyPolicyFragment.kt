package com.torlatra.torrent.privacypolicy

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import com.torlatra.core.common.extension.exit
import com.torlatra.core.common.extension.onCheck
import com.torlatra.core.common.extension.onClick2
import com.torlatra.torrent.R
import com.torlatra.torrent.prefs.isPrivacyPolicyAccepted
import com.torlatra.torrent.presentation.service.TorrentService
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.navigation.BaseNavigator
import com.torlatra.torrent.privacy.DialogAction
import com.torlatra.torrent.privacy.PrivacyPolicyEffect
import com.torlatra.torrent.privacy.PrivacyPolicyViewState
import kotlinx.android.synthetic.main.fragment_privacy_policy.*

class PrivacyPolicyFragment : BaseFragment<PrivacyPolicyEffect, PrivacyPolicyViewState, DialogAction>(
    R.layout.fragment_privacy_policy
) {
    companion object {
        fun newInstance() = PrivacyPolicyFragment()
    }

    // Lazy, so hostActivity is read only on first use. The cast throws if the host does not
    // implement BaseNavigator.
    private val navigator: BaseNavigator by lazy { hostActivity as BaseNavigator }
    private val privacyPolicyUrl = "http://appvendor.example/privacypolicy"

    private fun setupViews() {
        // Close dispatches ShowCopyright and accept dispatches ShowPrivacyPolicy. The view model
        // turns these into the dismiss and accept actions.
        btnCloseApp.onClick2 { dispatch(PrivacyPolicyEffect.ShowCopyright) }
        btnAcceptPrivacyPolicy.onClick2 { dispatch(PrivacyPolicyEffect.ShowPrivacyPolicy) }
        privacy_policy_checkbox.onCheck { value -> dispatch(PrivacyPolicyEffect.PrivacyPolicyResult(value)) }
        privacy_policy_copyrightCheckbox.onCheck { value -> dispatch(PrivacyPolicyEffect.CopyrightResult(value)) }

        link_to_privacy_policy.text = Html.fromHtml("<a href='$privacyPolicyUrl'>${getString(R.string.privacy_policy_link)}</a>")
        // Without LinkMovementMethod the anchor would still show, but tapping it would not open
        // the link.
        link_to_privacy_policy.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    override fun handleSubscription(subscription: DialogAction) {
        when(subscription)
        {
            DialogAction.AcceptDialog -> {
                // Record acceptance before navigating away from this screen.
                isPrivacyPolicyAccepted = true
                navigator.onTop()
            }
            DialogAction.DismissDialog -> {
                // On dismiss, the torrent service is stopped before the app exits. context!!
                // throws if the fragment is detached.
                hostActivity.stopService(TorrentService.createIntent(context!!))
                exit()
            }
        }
    }

    override fun createViewModel(): PrivacyPolicyViewModel {
        return l.b.a.c.d.a.a.b(this, PrivacyPolicyViewModel::class, null, null)
    }

    override fun renderState(state: PrivacyPolicyViewState) {
        // Accept stays disabled until both checkboxes are checked, whichever order they are ticked
        // in.
        btnAcceptPrivacyPolicy.isEnabled = state.copyrightSelected && state.privacyPolicySelected
    }
}
