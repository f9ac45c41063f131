package com.torlatra.torrent.presentation.ui.navigation

import ru.terrakok.cicerone.Router
import ru.terrakok.cicerone.Screen
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Forward

class AppRouter : Router() {

    // One command for the root screen, then one per following screen, run together.
    fun navigateToChain(rootScreen: Screen, vararg screens: Screen) {
        // Screens are spread as varargs, so with none given only the root command is passed.
        executeCommands(
            BackTo(rootScreen),
            *screens.map { Forward(it) }.toTypedArray()
        )
    }
}
