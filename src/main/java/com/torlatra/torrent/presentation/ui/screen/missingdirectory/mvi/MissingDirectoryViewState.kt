/*
 * Immutable state with a current path and a new path, both empty by default, and two flags that
 * start false.
 */
package com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi

data class MissingDirectoryViewState(val path: String = "",
                                     val newPath: String = "",
                                     val haveItemsAfterMovingFirst: Boolean = false,
                                     val itemsMoved: Boolean = false)
