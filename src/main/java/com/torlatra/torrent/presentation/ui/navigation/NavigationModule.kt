package com.torlatra.torrent.presentation.ui.navigation

import androidx.fragment.app.FragmentActivity
import org.koin.core.module.Module
import org.koin.dsl.module

val module: Module = module {

    // Built on each request, using the activity and container id supplied through parametersOf.
    factory { (activity: FragmentActivity, containerId: Int) ->
        n.a.a.h.a.a(activity, containerId)
    }

    single { AppRouter() }

    // Receives the same AppRouter single that the activity injects.
    single { n.a.a.b.a(get<AppRouter>()) }

    // Resolves the single above by its generic type, so both share one router.
    single { get<n.a.a.b<AppRouter>>().b() }
}
