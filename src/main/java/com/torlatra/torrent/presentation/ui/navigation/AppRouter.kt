package com.torlatra.torrent.presentation.ui.navigation

import n.a.a.f_2
import n.a.a.g_2

class AppRouter : f_2() {

    // One command for the root screen, then one per following screen, run together.
    fun navigateToChain(rootScreen: g_2, vararg screens: g_2) {
        // Screens are spread as varargs, so with none given only the root command is passed.
        a(
            n.a.a.i.b(rootScreen),
            *screens.map { n.a.a.i.d(it) }.toTypedArray()
        )
    }
}
