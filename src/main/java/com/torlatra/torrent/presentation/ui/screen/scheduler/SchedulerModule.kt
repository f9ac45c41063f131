/*
 * Registers the scheduler screen with Koin: a new fragment per request, a view-model-scoped
 * presenter, and one shared interactor.
 */
package com.torlatra.torrent.presentation.ui.screen.scheduler

import com.torlatra.torrent.presentation.state.SchedulerInteractor
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val schedulerModule = module {
    factory { SchedulerFragment.newInstance() }

    viewModel { SchedulerPresenter(get()) }

    single { SchedulerInteractor(get()) }
}
