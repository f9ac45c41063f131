// Stand-in for Cicerone's Command (ru.terrakok.cicerone 5.x, which the registry does not serve):
// one navigation step a navigator carries out.
package ru.terrakok.cicerone.commands;

public interface Command {
}
