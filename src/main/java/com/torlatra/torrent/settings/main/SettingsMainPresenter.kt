/*
 * Runs the main settings screen as an MVI view model: mapIntent turns each intent into a stream of
 * actions, reduceState builds the next immutable SettingsMainViewState from one action, and
 * createSubscription picks an effect for one action. On Load it reads six stored settings from the
 * DownloadSettings interactor and converts each value into its *Changed action through small
 * Function objects. Each setter intent yields an action with the new value and also writes that
 * value through the interactor. The isOpenBattery flag fixed at construction decides whether Load
 * also emits Initialized.
 */
package com.torlatra.torrent.settings.main

import com.torlatra.core.common.extension.justObservable
import com.torlatra.core.common.util.StorageUtils
import com.torlatra.torrent.settings.main.state.SettingsMainAction
import com.torlatra.torrent.settings.main.state.SettingsMainEffect
import com.torlatra.torrent.settings.main.state.SettingsMainIntent
import com.torlatra.torrent.settings.main.state.SettingsMainViewState
import com.torlatra.torrent.presentation.option.speed.DownloadSettings
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * A default SettingsMainViewState is passed as the initial state, so every field holds its default
 * until the matching Load read emits.
 */
class SettingsMainPresenter(private val interactor: DownloadSettings, private val isOpenBattery: Boolean) :
  MviViewModel<SettingsMainIntent, SettingsMainAction, SettingsMainViewState, SettingsMainEffect>(
    SettingsMainViewState()
  ) {

  override fun mapIntent(
    state: SettingsMainViewState,
    intent: SettingsMainIntent
  ): Observable<out SettingsMainAction> {
    // Load merges seven sources with no fixed order between them: six interactor reads, each
    // mapped to its *Changed action, plus either Initialized when isOpenBattery is true or
    // whatever the base mapIntent returns.
    return if (intent == SettingsMainIntent.Load) {
      Observable.mergeArray(
        interactor.getMinBatteryLevel().map(BatteryLevelToActionMapper),
        if (isOpenBattery) SettingsMainAction.Initialized.justObservable() else super.mapIntent(state, intent),
        interactor.getPowerOnly().map(PowerOnlyToActionMapper),
        interactor.getPauseDownloaded().map(StopDownloadedToActionMapper),
        interactor.getWifiOnly().map(WifiOnlyToActionMapper),
        interactor.getDefaultDirectory().map(DefaultFolderToActionMapper),
        interactor.getAutoRun().map(AutorunToActionMapper)
      )
    } else {
      // Each setter merges the action carrying the requested value with the interactor's write
      // turned into an Observable by toObservable, so one intent gives both the state change and
      // the save in a single stream.
      when (intent) {
        is SettingsMainIntent.SetPowerOnly -> Observable.merge(
          SettingsMainAction.PowerOnlyChanged(intent.isPowerOnly).justObservable(),
          interactor.setPowerOnly(intent.isPowerOnly).toObservable()
        )
        is SettingsMainIntent.SetWifiOnly -> Observable.merge(
          SettingsMainAction.WifiOnlyChanged(intent.isWifiOnly).justObservable(),
          interactor.setWifiOnly(intent.isWifiOnly).toObservable()
        )
        is SettingsMainIntent.SetBatteryLevel -> Observable.merge(
          SettingsMainAction.BatteryLevelChanged(intent.batteryLevel).justObservable(),
          interactor.setMinBatteryLevel(intent.batteryLevel).toObservable()
        )
        is SettingsMainIntent.SetAutorun -> Observable.merge(
          SettingsMainAction.AutorunChanged(intent.isAutorun).justObservable(),
          interactor.setAutoRun(intent.isAutorun).toObservable()
        )
        is SettingsMainIntent.SetStopDownloaded -> Observable.merge(
          SettingsMainAction.StopDownloadedChanged(intent.isStopDownloaded).justObservable(),
          interactor.setPauseDownloaded(intent.isStopDownloaded).toObservable()
        )
        // The when is used as an expression over a sealed class, so it must also name Load; Load
        // never reaches this branch because the if above already handles it.
        SettingsMainIntent.Load -> throw NoWhenBranchMatchedException()
      }
    }
  }

  /**
   * Only Initialized produces an effect here, ShowSettingsMain; every other action is left to the
   * base implementation.
   */
  override fun createSubscription(
    action: SettingsMainAction,
    state: SettingsMainViewState
  ): SettingsMainEffect? {
    return when (action) {
      SettingsMainAction.Initialized -> SettingsMainEffect.ShowSettingsMain
      else -> super.createSubscription(action, state)
    }
  }

  /**
   * Each *Changed action copies the old state with one field replaced; for example,
   * minBatteryLevel 20 followed by BatteryLevelChanged(35) gives a state with 35 and the other
   * five fields unchanged.
   */
  override fun reduceState(
    oldState: SettingsMainViewState,
    action: SettingsMainAction
  ): SettingsMainViewState {
    return when (action) {
      is SettingsMainAction.PowerOnlyChanged -> oldState.copy(isPowerOnly = action.isPowerOnly)
      is SettingsMainAction.WifiOnlyChanged -> oldState.copy(isWifiOnly = action.isWifiOnly)
      is SettingsMainAction.BatteryLevelChanged -> oldState.copy(minBatteryLevel = action.batteryLevel)
      is SettingsMainAction.AutorunChanged -> oldState.copy(isAutorun = action.isAutorun)
      is SettingsMainAction.DefaultFolderChanged -> oldState.copy(defaultFolder = action.value)
      is SettingsMainAction.StopDownloadedChanged -> oldState.copy(isStopDownloaded = action.isStopDownloaded)
      else -> {
        // Other actions keep the current state; the base result is not used
        super.reduceState(oldState, action)
        oldState
      }
    }
  }

  /**
   * The mappers are stateless singletons that implement RxJava Function, so map can take them
   * directly.
   */
  private object BatteryLevelToActionMapper : Function<Int, SettingsMainAction.BatteryLevelChanged> {
    override fun apply(it: Int) = SettingsMainAction.BatteryLevelChanged(it)
  }

  private object PowerOnlyToActionMapper : Function<Boolean, SettingsMainAction.PowerOnlyChanged> {
    override fun apply(it: Boolean) = SettingsMainAction.PowerOnlyChanged(it)
  }

  private object StopDownloadedToActionMapper : Function<Boolean, SettingsMainAction.StopDownloadedChanged> {
    override fun apply(it: Boolean) = SettingsMainAction.StopDownloadedChanged(it)
  }

  private object WifiOnlyToActionMapper : Function<Boolean, SettingsMainAction.WifiOnlyChanged> {
    override fun apply(it: Boolean) = SettingsMainAction.WifiOnlyChanged(it)
  }

  private object DefaultFolderToActionMapper : Function<String, SettingsMainAction.DefaultFolderChanged> {
    override fun apply(it: String): SettingsMainAction.DefaultFolderChanged {
      // Each emitted default directory value first calls StorageUtils.createDownloadDirectory as a
      // side effect inside map; the path string itself passes through unchanged.
      StorageUtils.createDownloadDirectory()

      return SettingsMainAction.DefaultFolderChanged(it)
    }
  }

  private object AutorunToActionMapper : Function<Boolean, SettingsMainAction.AutorunChanged> {
    override fun apply(it: Boolean) = SettingsMainAction.AutorunChanged(it)
  }
}
