package com.torlatra.torrent.presentation.ui.base.mvi

import androidx.annotation.XmlRes

/**
 * Preference screen tied to an MviViewModel the way BaseFragment is: states reach renderState and
 * subscriptions onSubscriptionReceived while the fragment is started, intents go out through
 * dispatchIntent. The preferences come from the XML resource, as in the plain
 * BasePreferenceFragment.
 */
abstract class BasePreferenceFragment<State : Any, Intent : Any, Action : Any, Subscription : Any>(
    @XmlRes preferencesResId: Int
) : com.torlatra.torrent.presentation.ui.base.BasePreferenceFragment(preferencesResId) {

    private val binding = MviBinding(this::createViewModel, this::renderState, this::onSubscriptionReceived)

    /**
     * The state last rendered, or null before the first one.
     */
    protected fun getState(): State? = binding.state

    protected abstract fun createViewModel(): MviViewModel<Intent, Action, State, Subscription>

    protected abstract fun renderState(state: State)

    // Hook for subclasses; does nothing by default.
    protected open fun onSubscriptionReceived(subscription: Subscription) {
    }

    protected fun dispatchIntent(intent: Intent) {
        binding.dispatch(intent)
    }

    override fun onStart() {
        super.onStart()
        binding.start()
    }

    override fun onStop() {
        super.onStop()
        binding.stop()
    }

    /**
     * Runs after the view is destroyed; the view model subscriptions are already released in
     * onStop, so this only makes sure none is left.
     */
    override fun clearBindings() {
        binding.stop()
    }
}
