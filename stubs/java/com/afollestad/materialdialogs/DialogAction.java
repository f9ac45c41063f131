// Stand-in for com.afollestad.material-dialogs (core 0.9.x): the served AAR needs the legacy
// support library and materialprogressbar, which do not link beside androidx here.
package com.afollestad.materialdialogs;

/**
 * The button of a dialog that was pressed.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
