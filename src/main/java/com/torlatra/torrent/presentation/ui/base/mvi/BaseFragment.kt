package com.torlatra.torrent.presentation.ui.base.mvi

import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import com.torlatra.torrent.presentation.ui.base.ToolbarFragment

/**
 * Base of the app's screens: the layout, toolbar, menu and back handling of ToolbarFragment, tied
 * to an MviViewModel the way MviFragment is. Each state reaches renderState and each subscription
 * onSubscriptionReceived, on the main thread, while the fragment is started; intents go to the
 * view model through dispatchIntent. Screens whose view model is a StateViewModel use EmptyState
 * as Subscription.
 */
abstract class BaseFragment<Intent : Any, State : Any, Subscription : Any>(
    @LayoutRes layoutRes: Int,
    @MenuRes menuRes: Int? = null,
    hasMenu: Boolean = true
) : ToolbarFragment(layoutRes, menuRes, hasMenu) {

    private val binding = MviBinding(this::createViewModel, this::renderState, this::onSubscriptionReceived)

    /**
     * The state last rendered, or null before the first one.
     */
    protected fun getState(): State? = binding.state

    /**
     * Called once, on first use after the fragment is attached.
     */
    protected abstract fun createViewModel(): MviViewModel<Intent, *, State, Subscription>

    protected abstract fun renderState(state: State)

    // Hook for subclasses; does nothing by default.
    protected open fun onSubscriptionReceived(subscription: Subscription) {
    }

    protected fun dispatchIntent(intent: Intent) {
        binding.dispatch(intent)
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
