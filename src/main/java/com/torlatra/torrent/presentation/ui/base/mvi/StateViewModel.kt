package com.torlatra.torrent.presentation.ui.base.mvi

/**
 * An MviViewModel without subscriptions, written with the state first: intents are mapped to
 * actions in mapIntent, actions reduced into the state in reduceState, and intent streams shared
 * with asFlowSource, as in MviViewModel.
 */
abstract class StateViewModel<State : Any, Intent : Any, Action : Any>(
    initialState: State
) : MviViewModel<Intent, Action, State, EmptyState>(initialState)
