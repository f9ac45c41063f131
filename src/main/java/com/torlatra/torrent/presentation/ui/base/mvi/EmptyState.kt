package com.torlatra.torrent.presentation.ui.base.mvi

/**
 * Subscription type of screens whose view model sends no one-off events: nothing of this type is
 * ever emitted.
 */
object EmptyState
