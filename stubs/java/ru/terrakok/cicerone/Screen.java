// Stand-in for Cicerone's Screen (ru.terrakok.cicerone 5.x, which the registry does not serve):
// a destination, told apart from others by its key.
package ru.terrakok.cicerone;

public abstract class Screen {
    /** The class name, so every instance of one screen class shares a key. */
    protected String screenKey = getClass().getName();

    public String getScreenKey() {
        return screenKey;
    }
}
