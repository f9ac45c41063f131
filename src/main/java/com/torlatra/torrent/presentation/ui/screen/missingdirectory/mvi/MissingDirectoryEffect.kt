/*
 * Two one-off effects, dismiss and confirm, as a closed sealed hierarchy.
 */
package com.torlatra.torrent.presentation.ui.screen.missingdirectory.mvi

sealed class MissingDirectoryEffect {
   object Dismiss : MissingDirectoryEffect()
   object Confirm : MissingDirectoryEffect()
}
