/*
 * Sealed set of actions: set a path, change to a new path, or clear the path.
 */
package com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi

sealed class MissingDirectoryAction {
   class SetPath(val value: String) : MissingDirectoryAction()
   class ChangeDirectory(val newPath: String) : MissingDirectoryAction()
   object ClearPath: MissingDirectoryAction()
}
