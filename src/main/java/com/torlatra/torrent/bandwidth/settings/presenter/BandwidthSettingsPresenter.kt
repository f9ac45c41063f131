/*
 * Turns bandwidth-settings intents into actions and folds those actions into the screen state,
 * reading and writing values through TransferSettings. A load intent merges the three getters;
 * each set intent merges an action for the new value with the matching setter call. The reducer
 * copies one field per action. Loading starts from init, so constructing the presenter is enough.
 */
package com.torlatra.torrent.bandwidth.settings.presenter

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.bandwidth.domain.TransferSettings
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.bandwidth.settings.contract.BandwidthAction
import com.torlatra.torrent.bandwidth.settings.contract.BandwidthIntent
import com.torlatra.torrent.bandwidth.settings.contract.SettingsBandwidthViewState
import io.reactivex.Observable
import io.reactivex.functions.Function

class BandwidthSettingsPresenter(private val interactor: TransferSettings) :
	StateViewModel<SettingsBandwidthViewState, BandwidthIntent, BandwidthAction>(SettingsBandwidthViewState()) {
	
	init {
		// Dispatching here starts the three loads as soon as the presenter exists, on top of the
		// default state given to the superclass.
		dispatch(BandwidthIntent.LoadIntent)
	}
	
	override fun mapIntent(state: SettingsBandwidthViewState, intent: BandwidthIntent): Observable<out BandwidthAction> = handleIntent(state, intent)
	override fun reduceState(state: SettingsBandwidthViewState, action: BandwidthAction): SettingsBandwidthViewState = reduce(state, action)
	
	private fun handleIntent(state: SettingsBandwidthViewState, intent: BandwidthIntent) = when (intent) {
		// The getters run side by side, and each value arrives as its own action in whatever order
		// it is emitted.
		BandwidthIntent.LoadIntent -> Observable.mergeArray(
			interactor.getGlobalMaxDownloadSpeed().map(MaxDownloadMapper),
			interactor.getGlobalMaxUploadSpeed().map(MaxUploadMapper),
			interactor.getConnectionLimit().map(ConnectionLimitMapper)
		)
		
		is BandwidthIntent.SetMaxDownloadIntent -> Observable.merge(
			BandwidthAction.SetMaxDownloadAction(intent.maxDownload).justObservable(),
			interactor.setGlobalMaxDownloadSpeed(intent.maxDownload).toObservable()
		)
		
		is BandwidthIntent.SetMaxUploadIntent -> Observable.merge(
			BandwidthAction.SetMaxUploadAction(intent.maxUpload).justObservable(),
			interactor.setGlobalMaxUploadSpeed(intent.maxUpload).toObservable()
		)
		
		is BandwidthIntent.SetConnectionLimitIntent -> Observable.merge(
			BandwidthAction.SetConnectionLimitAction(intent.connectionLimit).justObservable(),
			interactor.setConnectionLimit(intent.connectionLimit).toObservable()
		)
	}
	
	/**
	 * Each action replaces exactly one field; for example, (0, 0, 64) with SetMaxUploadAction(500)
	 * becomes (0, 500, 64).
	 */
	private fun reduce(state: SettingsBandwidthViewState, action: BandwidthAction): SettingsBandwidthViewState = when (action) {
		is BandwidthAction.SetMaxDownloadAction -> state.copy(globalMaxDownload = action.maxDownload)
		is BandwidthAction.SetMaxUploadAction -> state.copy(globalMaxUpload = action.maxUpload)
		is BandwidthAction.SetConnectionLimitAction -> state.copy(connectionLimit = action.connectionLimit)
	}
	
	/**
	 * A single shared, stateless instance wraps each loaded Int in its action for map.
	 */
	private object MaxDownloadMapper : Function<Int, BandwidthAction.SetMaxDownloadAction> {
		override fun apply(t: Int): BandwidthAction.SetMaxDownloadAction = BandwidthAction.SetMaxDownloadAction(t)
	}
	
	private object MaxUploadMapper : Function<Int, BandwidthAction.SetMaxUploadAction> {
		override fun apply(t: Int): BandwidthAction.SetMaxUploadAction = BandwidthAction.SetMaxUploadAction(t)
	}
	
	private object ConnectionLimitMapper : Function<Int, BandwidthAction.SetConnectionLimitAction> {
		override fun apply(t: Int): BandwidthAction.SetConnectionLimitAction = BandwidthAction.SetConnectionLimitAction(t)
	}
}
