// Stand-in for Cicerone's NavigatorHolder (ru.terrakok.cicerone 5.x, which the registry does not
// serve): the activity attaches its navigator while it is resumed and removes it when it pauses.
package ru.terrakok.cicerone;

public interface NavigatorHolder {
    void setNavigator(Navigator navigator);

    void removeNavigator();
}
