// Stand-in for Cicerone's Back command (ru.terrakok.cicerone 5.x, which the registry does not
// serve): closes the current screen.
package ru.terrakok.cicerone.commands;

public class Back implements Command {
}
