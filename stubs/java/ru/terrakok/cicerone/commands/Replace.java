// Stand-in for Cicerone's Replace command (ru.terrakok.cicerone 5.x, which the registry does not
// serve): puts the screen in place of the current one.
package ru.terrakok.cicerone.commands;

import ru.terrakok.cicerone.Screen;

public class Replace implements Command {
    private final Screen screen;

    public Replace(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }
}
