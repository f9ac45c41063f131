/*
 * Koin bindings for Cicerone navigation: one AppRouter is shared by Cicerone and its
 * NavigatorHolder, and a new navigator is made on each request.
 */
package com.torlatra.torrent.presentation.ui.navigation

import androidx.fragment.app.FragmentActivity
import org.koin.core.module.Module
import org.koin.dsl.module
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.android.support.SupportAppNavigator

val module: Module = module {

    factory { (activity: FragmentActivity, containerId: Int) ->
        SupportAppNavigator(activity, containerId)
    }

    single { AppRouter() }

    // Built from the single AppRouter, so its holder receives that router's commands.
    single { Cicerone.create(get<AppRouter>()) }

    single { get<Cicerone<AppRouter>>().navigatorHolder }
}
