/*
 * Wires the trackers screen into Koin: the presenter is scoped as a view model, the state service
 * is one shared instance, and each receives an injected dependency.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers

import com.torlatra.torrent.presentation.update.TrackersStateService
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val trackersModule = module {
  viewModel<TrackersPresenter> { TrackersPresenter(get()) }
  single<TrackersStateService> { TrackersStateService(get()) }
}
