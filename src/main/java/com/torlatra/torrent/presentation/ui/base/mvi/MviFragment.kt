/*
 * Base fragment for the MVI pattern: subclasses supply a view model, draw each state and may react
 * to one-off subscriptions. These callbacks go to an MviBinding, which is started in onStart and
 * stopped in onStop, so rendering follows the visible lifecycle.
 */
package com.torlatra.torrent.presentation.ui.base.mvi

import com.torlatra.torrent.presentation.ui.base.ArgumentFragment

abstract class MviFragment<Intent : Any, State : Any, Subscription : Any>(
    private val initialIntent: Intent? = null
) : ArgumentFragment() {

    private val binding = MviBinding(this::createViewModel, this::renderState, this::onSubscriptionReceived)

    protected fun getState(): State? = binding.state

    protected abstract fun createViewModel(): MviViewModel<Intent, *, State, Subscription>

    // Hook for subclasses; does nothing by default.
    protected open fun onSubscriptionReceived(subscription: Subscription) {
    }

    protected abstract fun renderState(state: State)

    protected fun dispatchIntent(intent: Intent) {
        binding.dispatch(intent)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not once, so coming back to the fragment sends the initial
        // intent again.
        initialIntent?.let(this::dispatchIntent)
    }

    override fun onStart() {
        super.onStart()

        // Subscribed again on each start; renderState gets the current state at once.
        binding.start()
    }

    override fun onStop() {
        super.onStop()
        binding.stop()
    }

}
