// Stand-in for Cicerone's Router (ru.terrakok.cicerone 5.x, which the registry does not serve):
// turns navigation calls into commands for the navigator.
package ru.terrakok.cicerone;

import ru.terrakok.cicerone.commands.Back;
import ru.terrakok.cicerone.commands.BackTo;
import ru.terrakok.cicerone.commands.Command;
import ru.terrakok.cicerone.commands.Forward;
import ru.terrakok.cicerone.commands.Replace;

public class Router {
    private final CommandBuffer commandBuffer = new CommandBuffer();

    CommandBuffer getCommandBuffer() {
        return commandBuffer;
    }

    /** Sends the commands to the navigator as one batch. */
    protected void executeCommands(Command... commands) {
        commandBuffer.executeCommands(commands);
    }

    /** Opens the screen on top of the current one. */
    public void navigateTo(Screen screen) {
        executeCommands(new Forward(screen));
    }

    /** Clears the stack and shows the screen as its only one. */
    public void newRootScreen(Screen screen) {
        executeCommands(new BackTo(null), new Replace(screen));
    }

    /** Returns to the screen, or to the root when the stack does not hold it. */
    public void backTo(Screen screen) {
        executeCommands(new BackTo(screen));
    }

    /** Closes the current screen; at the root this finishes the activity. */
    public void exit() {
        executeCommands(new Back());
    }
}
