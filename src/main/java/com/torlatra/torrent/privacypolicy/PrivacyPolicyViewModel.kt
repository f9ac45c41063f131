/*
 * Turns the privacy screen's effects into intents and folds the selection intents into
 * PrivacyPolicyViewState. It also turns the confirm and close intents into one-shot DialogAction2
 * values for the fragment. State starts from the PrivacyPolicyViewState() defaults, and each
 * checkbox change yields a copy with one flag replaced.
 */
package com.torlatra.torrent.privacypolicy

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.privacy.DialogAction2
import com.torlatra.torrent.privacy.PrivacyPolicyEffect
import com.torlatra.torrent.privacy.PrivacyPolicyIntent
import com.torlatra.torrent.privacy.PrivacyPolicyViewState
import io.reactivex.Observable

class PrivacyPolicyViewModel : MviViewModel<PrivacyPolicyEffect, PrivacyPolicyIntent, PrivacyPolicyViewState, DialogAction2>(
        PrivacyPolicyViewState()
) {
    override fun mapIntent(state: PrivacyPolicyViewState, intent: PrivacyPolicyEffect): Observable<out PrivacyPolicyIntent> {
        // Each effect maps to exactly one intent, wrapped in a single-item Observable; as a when
        // expression this must cover every effect type, so a new effect needs a branch here.
        return when (intent) {
            is PrivacyPolicyEffect.CopyrightResult -> PrivacyPolicyIntent.PrivacyPolicySelection(intent.selected).justObservable()
            is PrivacyPolicyEffect.PrivacyPolicyResult -> PrivacyPolicyIntent.CopyrightSelection(intent.selected).justObservable()
            is PrivacyPolicyEffect.ShowPrivacyPolicy -> PrivacyPolicyIntent.ConfirmIntent.justObservable()
            is PrivacyPolicyEffect.ShowCopyright -> PrivacyPolicyIntent.CloseIntent.justObservable()
        }
    }

    /**
     * Only the confirm and close intents produce a subscription, and selection intents go to the
     * base class.
     */
    override fun createSubscription(action: PrivacyPolicyIntent, state: PrivacyPolicyViewState): DialogAction2? {
        return when(action)
        {
            is PrivacyPolicyIntent.CloseIntent -> DialogAction2.DismissDialog
            is PrivacyPolicyIntent.ConfirmIntent -> DialogAction2.AcceptDialog
            else-> super.createSubscription(action, state)
        }
    }

    override fun reduceState(oldState: PrivacyPolicyViewState, action: PrivacyPolicyIntent): PrivacyPolicyViewState {
        return when(action)
        {
            is PrivacyPolicyIntent.CopyrightSelection -> oldState.copy(isCopyrightSelected = action.copyrightSelected)
            is PrivacyPolicyIntent.PrivacyPolicySelection -> oldState.copy(isPrivacyPolicySelected = action.privacyPolicySelected)
            else -> {
                super.reduceState(oldState, action)
                oldState
            }
        }
    }
}
