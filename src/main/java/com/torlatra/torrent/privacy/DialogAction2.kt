/*
 * The two outcomes of a dialog: accepted or dismissed.
 */
package com.torlatra.torrent.privacy

sealed class DialogAction2 {
    object AcceptDialog: DialogAction2()
    object DismissDialog: DialogAction2()
}
