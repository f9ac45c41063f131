// Stand-in for Cicerone's SupportAppScreen (ru.terrakok.cicerone 5.x, which the registry does not
// serve): a screen shown as an androidx fragment.
package ru.terrakok.cicerone.android.support;

import androidx.fragment.app.Fragment;

import ru.terrakok.cicerone.Screen;

public abstract class SupportAppScreen extends Screen {
    /** The fragment that shows this screen; subclasses build it. */
    public Fragment getFragment() {
        return null;
    }
}
