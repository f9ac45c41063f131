package com.torlatra.torrent.privacypolicy

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.privacy.DialogAction
import com.torlatra.torrent.privacy.PrivacyPolicyEffect
import com.torlatra.torrent.privacy.PrivacyPolicyIntent
import com.torlatra.torrent.privacy.PrivacyPolicyViewState
import g.b.e_2

class PrivacyPolicyViewModel : MviViewModel<PrivacyPolicyEffect, PrivacyPolicyIntent, PrivacyPolicyViewState, DialogAction>(
        PrivacyPolicyViewState()
) {
    /**
     * Each checkbox effect becomes the other flag's selection intent. renderState only enables
     * accept when both flags are set, so only their combination is visible.
     */
    override fun mapIntent(state: PrivacyPolicyViewState, intent: PrivacyPolicyEffect): e_2<out PrivacyPolicyIntent> {
        return when (intent) {
            is PrivacyPolicyEffect.CopyrightResult -> PrivacyPolicyIntent.PrivacyPolicySelection(intent.selected).justObservable()
            is PrivacyPolicyEffect.PrivacyPolicyResult -> PrivacyPolicyIntent.CopyrightSelection(intent.selected).justObservable()
            is PrivacyPolicyEffect.ShowPrivacyPolicy -> PrivacyPolicyIntent.ConfirmIntent.justObservable()
            is PrivacyPolicyEffect.ShowCopyright -> PrivacyPolicyIntent.CloseIntent.justObservable()
        }
    }

    /**
     * Only close and confirm produce a one-off action for the fragment. Selection intents are left
     * to the base class.
     */
    override fun createSubscription(action: PrivacyPolicyIntent, state: PrivacyPolicyViewState): DialogAction? {
        return when(action)
        {
            is PrivacyPolicyIntent.CloseIntent -> DialogAction.DismissDialog
            is PrivacyPolicyIntent.ConfirmIntent -> DialogAction.AcceptDialog
            else-> super.createSubscription(action, state)
        }
    }

    /**
     * copy() changes one flag and keeps the other, so the boxes can be toggled in any order. Close
     * and confirm leave the state as it was and act only through createSubscription.
     */
    override fun reduceState(oldState: PrivacyPolicyViewState, action: PrivacyPolicyIntent): PrivacyPolicyViewState {
        return when(action)
        {
            is PrivacyPolicyIntent.CopyrightSelection -> oldState.copy(copyrightSelected = action.copyrightSelected)
            is PrivacyPolicyIntent.PrivacyPolicySelection -> oldState.copy(privacyPolicySelected = action.privacyPolicySelected)
            else -> {
                super.reduceState(oldState, action)
                oldState
            }
        }
    }
}
