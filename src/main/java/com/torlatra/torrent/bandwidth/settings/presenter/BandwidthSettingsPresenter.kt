package com.torlatra.torrent.bandwidth.settings.presenter

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.bandwidth.domain.TransferSettings
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.bandwidth.settings.contract.BandwidthAction
import com.torlatra.torrent.bandwidth.settings.contract.BandwidthIntent
import com.torlatra.torrent.bandwidth.settings.contract.SettingsBandwidthViewState
import g.b.e_2
import g.b.l.d

class BandwidthSettingsPresenter(private val interactor: TransferSettings) :
	MviViewModel<SettingsBandwidthViewState, BandwidthIntent, BandwidthAction>(SettingsBandwidthViewState()) {
	
	/**
	 * Loading starts when the presenter is built, so the view shows the defaults until the stored
	 * values arrive.
	 */
	init {
		dispatch(BandwidthIntent.LoadIntent)
	}
	
	override fun mapIntent(state: SettingsBandwidthViewState, intent: BandwidthIntent): e_2<out BandwidthAction> = handleIntent(state, intent)
	override fun reduceState(state: SettingsBandwidthViewState, action: BandwidthAction): SettingsBandwidthViewState = reduce(state, action)
	
	private fun handleIntent(state: SettingsBandwidthViewState, intent: BandwidthIntent) = when (intent) {
		// Each stored value becomes its own action, so each field of the view state is filled
		// separately.
		BandwidthIntent.LoadIntent -> e_2.w(
			interactor.getGlobalMaxDownloadSpeed().t(MaxDownloadMapper),
			interactor.getGlobalMaxUploadSpeed().t(MaxUploadMapper),
			interactor.getConnectionLimit().t(ConnectionLimitMapper)
		)
		
		is BandwidthIntent.SetMaxDownloadIntent -> e_2.u(
			BandwidthAction.SetMaxDownloadAction(intent.maxDownload).justObservable(),
			interactor.setGlobalMaxDownloadSpeed(intent.maxDownload).h()
		)
		
		is BandwidthIntent.SetMaxUploadIntent -> e_2.u(
			BandwidthAction.SetMaxUploadAction(intent.maxUpload).justObservable(),
			interactor.setGlobalMaxUploadSpeed(intent.maxUpload).h()
		)
		
		is BandwidthIntent.SetConnectionLimitIntent -> e_2.u(
			BandwidthAction.SetConnectionLimitAction(intent.connectionLimit).justObservable(),
			interactor.setConnectionLimit(intent.connectionLimit).h()
		)
	}
	
	/**
	 * Each action replaces one field; copy keeps the other two unchanged.
	 */
	private fun reduce(state: SettingsBandwidthViewState, action: BandwidthAction): SettingsBandwidthViewState = when (action) {
		is BandwidthAction.SetMaxDownloadAction -> state.copy(globalMaxDownload = action.maxDownload)
		is BandwidthAction.SetMaxUploadAction -> state.copy(globalMaxUpload = action.maxUpload)
		is BandwidthAction.SetConnectionLimitAction -> state.copy(connectionLimit = action.connectionLimit)
	}
	
	/**
	 * Wraps a loaded value into the action that reduce applies.
	 */
	private object MaxDownloadMapper : d<Int, BandwidthAction.SetMaxDownloadAction> {
		override fun apply(t: Int): BandwidthAction.SetMaxDownloadAction = BandwidthAction.SetMaxDownloadAction(t)
	}
	
	private object MaxUploadMapper : d<Int, BandwidthAction.SetMaxUploadAction> {
		override fun apply(t: Int): BandwidthAction.SetMaxUploadAction = BandwidthAction.SetMaxUploadAction(t)
	}
	
	private object ConnectionLimitMapper : d<Int, BandwidthAction.SetConnectionLimitAction> {
		override fun apply(t: Int): BandwidthAction.SetConnectionLimitAction = BandwidthAction.SetConnectionLimitAction(t)
	}
}
