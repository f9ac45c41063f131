// Stand-in for Cicerone's Navigator (ru.terrakok.cicerone 5.x, which the registry does not serve):
// carries out the commands a router sends.
package ru.terrakok.cicerone;

import ru.terrakok.cicerone.commands.Command;

public interface Navigator {
    void applyCommands(Command[] commands);
}
