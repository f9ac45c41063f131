// Stand-in for Cicerone's BackTo command (ru.terrakok.cicerone 5.x, which the registry does not
// serve): returns to the screen; a null screen means the root.
package ru.terrakok.cicerone.commands;

import ru.terrakok.cicerone.Screen;

public class BackTo implements Command {
    private final Screen screen;

    public BackTo(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }
}
