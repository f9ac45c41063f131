/*
 * Holds the state of the protocol encryption settings screen and keeps it in step with the
 * EncryptionSettings interactor. mapIntent turns each intent into a stream of actions. reduceState
 * then folds one action at a time into an immutable view state by copying the single field that
 * action carries. A Refresh intent, dispatched at construction, reads all four settings, and each
 * Set intent changes one setting.
 */
package com.torlatra.torrent.protocolencryption

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.presentation.option.marker.EncryptionSettings
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.protocolencryption.mvi.ProtocolEncryptionAction
import com.torlatra.torrent.protocolencryption.mvi.ProtocolEncryptionIntent
import com.torlatra.torrent.protocolencryption.mvi.SettingsProtocolEncryptionViewState
import io.reactivex.Observable
import io.reactivex.functions.Function

class ProtocolEncryptionViewModel(private val interactor: EncryptionSettings) :
		StateViewModel<SettingsProtocolEncryptionViewState, ProtocolEncryptionIntent, ProtocolEncryptionAction>(SettingsProtocolEncryptionViewState()) {
	
	/**
	 * Refresh is dispatched at construction so the state is filled from the stored settings
	 * instead of staying at the view state's zero and false defaults.
	 */
	init {
		dispatch(ProtocolEncryptionIntent.Refresh)
	}
	
	override fun mapIntent(
			state: SettingsProtocolEncryptionViewState,
			intent: ProtocolEncryptionIntent,
	): Observable<out ProtocolEncryptionAction> {
		// Setters emit the new value right away, then persist it through the interactor
		return when (intent) {
			// The four reads are merged, not concatenated, so their actions arrive in whatever
			// order the sources emit, and each one touches only its own field.
			ProtocolEncryptionIntent.Refresh                -> Observable.mergeArray(
					interactor.getInEncPolicy().map(InEncPolicyMapper),
					interactor.getOutEncPolicy().map(OutEncPolicyMapper),
					interactor.getAllowedEncLevel().map(AllowedEncLevelMapper),
					interactor.getPreferRc4().map(Rc4EnabledMapper)
			)
			is ProtocolEncryptionIntent.SetInEncPolicy      -> Observable.merge(
					ProtocolEncryptionAction.InEncPolicyChanged(intent.inEncPolicy).justObservable(),
					interactor.setInEncPolicy(intent.inEncPolicy).toObservable()
			)
			is ProtocolEncryptionIntent.SetOutEncPolicy     -> Observable.merge(
					ProtocolEncryptionAction.OutEncPolicyChanged(intent.outEncPolicy).justObservable(),
					interactor.setOutEncPolicy(intent.outEncPolicy).toObservable()
			)
			is ProtocolEncryptionIntent.SetAllowedEncLevel  -> Observable.merge(
					ProtocolEncryptionAction.AllowedEncLevelChanged(intent.allowedEncLevel).justObservable(),
					interactor.setAllowedEncLevel(intent.allowedEncLevel).toObservable()
			)
			is ProtocolEncryptionIntent.SetRc4Enabled       -> Observable.merge(
					ProtocolEncryptionAction.Rc4EnabledChanged(intent.rc4Enabled).justObservable(),
					interactor.setPreferRc4(intent.rc4Enabled).toObservable()
			)
		}
	}
	
	override fun reduceState(
			oldState: SettingsProtocolEncryptionViewState,
			action: ProtocolEncryptionAction,
	): SettingsProtocolEncryptionViewState {
		// The when covers a sealed class and is used as an expression, so a new action subclass
		// fails to compile until it gets a branch. Example: reducing InEncPolicyChanged(2) on the
		// default state gives inEncPolicy 2, with the other fields still 0, 0 and false.
		return when (action) {
			is ProtocolEncryptionAction.InEncPolicyChanged  -> oldState.copy(inEncPolicy = action.inEncPolicy)
			is ProtocolEncryptionAction.OutEncPolicyChanged -> oldState.copy(outEncPolicy = action.outEncPolicy)
			is ProtocolEncryptionAction.AllowedEncLevelChanged -> oldState.copy(allowedEncLevel = action.allowedEncLevel)
			is ProtocolEncryptionAction.Rc4EnabledChanged -> oldState.copy(isRc4 = action.rc4Enabled)
		}
	}
	
	/**
	 * Named singleton Functions wrap each raw value read during Refresh into its matching action.
	 * The three mappers below follow the same pattern, so a new setting needs its own mapper with
	 * the matching input type.
	 */
	private object InEncPolicyMapper : Function<Int, ProtocolEncryptionAction.InEncPolicyChanged> {
		override fun apply(it: Int): ProtocolEncryptionAction.InEncPolicyChanged {
			return ProtocolEncryptionAction.InEncPolicyChanged(it)
		}
	}
	
	private object OutEncPolicyMapper : Function<Int, ProtocolEncryptionAction.OutEncPolicyChanged> {
		override fun apply(it: Int): ProtocolEncryptionAction.OutEncPolicyChanged {
			return ProtocolEncryptionAction.OutEncPolicyChanged(it)
		}
	}
	
	private object AllowedEncLevelMapper : Function<Int, ProtocolEncryptionAction.AllowedEncLevelChanged> {
		override fun apply(it: Int): ProtocolEncryptionAction.AllowedEncLevelChanged {
			return ProtocolEncryptionAction.AllowedEncLevelChanged(it)
		}
	}
	
	private object Rc4EnabledMapper : Function<Boolean, ProtocolEncryptionAction.Rc4EnabledChanged> {
		override fun apply(it: Boolean): ProtocolEncryptionAction.Rc4EnabledChanged {
			return ProtocolEncryptionAction.Rc4EnabledChanged(it)
		}
	}
}
