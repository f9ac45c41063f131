/*
 * Fragment base that inflates a fixed layout, optionally inflates an options menu, installs
 * toolbars as the activity's action bar and sends home and back presses to the hosting Navigator.
 * Views found by id are cached until the view is destroyed. When the view is destroyed, the menu
 * reference is dropped and pending subscriptions are cleared, then the base teardown and
 * clearViews run.
 */
package com.torlatra.torrent.presentation.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.torlatra.torrent.App
import com.torlatra.torrent.presentation.ui.navigation.Navigator
import io.reactivex.disposables.CompositeDisposable

/**
 * Base fragment with toolbar
 */
abstract class ToolbarFragment(
    @LayoutRes private val layoutRes: Int,
    @MenuRes private val menuRes: Int? = null,
    private val hasMenu: Boolean = true
) : Fragment() {
    private val app by lazy { appCompatActivity.application as App }
    protected val actionBar get() = appCompatActivity.supportActionBar
    /**
     * Cleared but not disposed when the view is destroyed, so the same container can take new
     * subscriptions when the view is created again.
     */
    protected val toolbarController by lazy { CompositeDisposable() }

    protected val appCompatActivity: AppCompatActivity
        get() = activity as AppCompatActivity

    /**
     * The hosting activity must implement Navigator, or the first back navigation throws
     * ClassCastException.
     */
    private val navigator by lazy { appCompatActivity as Navigator }

    /**
     * Set when the options menu is created and set back to null when the view is destroyed.
     */
    protected var menu: Menu? = null
        private set
    /**
     * Created on the first cached lookup.
     */
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Clear fragment resources
     */
    open fun clearViews() {
        viewCache?.clear()
    }

    /**
     * Find views
     */
    protected fun <T : View> findView(@IdRes id: Int): T? = appCompatActivity.findViewById(id)

    /**
     * Finds a view of this fragment's layout, kept in viewCache until clearViews; null while the
     * fragment has no view or when the layout has no such id.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(@IdRes id: Int): T? {
        val cache = viewCache ?: HashMap<Any, Any>().also { viewCache = it }
        // Only hits are stored, so an id that was not found is looked up again on every call.
        return (cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }) as T?
    }

    /**
     * Navigate back
     */
    protected fun navigateBack() {
        navigator.onBack()
    }

    /**
     * Returns fragment activity is destroyed
     */
    protected fun isActivityDetached() = (activity == null)

    /**
     * Setup toolbar
     */
    protected fun Toolbar.init(
        title: String? = null,
        @StringRes titleRes: Int? = null,
        displayHomeUp: Boolean = true
    ) {
        // The toolbar is installed before actionBar is read below, so the
        // actionBar belongs to it.
        appCompatActivity.setSupportActionBar(this)

        title?.let { this.title = it }
        // Runs after the title line, so titleRes wins when both are given.
        titleRes?.let { this.title = getString(it) }
        actionBar?.setDisplayHomeAsUpEnabled(displayHomeUp)
    }

    /**
     * On fragment back pressed
     */
    open fun onBackPressed() = navigateBack()

    /**
     * On menu created
     */
    @CallSuper
    protected open fun Menu.onCreated() {}

    /**
     * On home pressed
     */
    protected open fun onHomePressed() {
        navigateBack()
    }

    /**
     * On menu item selected
     */
    @CallSuper
    protected open fun Menu.onItemSelected(item: MenuItem) {}

    protected fun replaceFragment(
        @IdRes containerId: Int,
        fragment: Fragment?,
        tag: String? = null
    ) {
        // A null fragment does nothing; commit is asynchronous, so the replacement happens after
        // this call returns.
        fragment?.let {
            childFragmentManager.beginTransaction()
                .replace(containerId, fragment, tag)
                .commit()
        }
    }

    protected companion object {
        fun <F : ToolbarFragment> F.withArguments(
            bundleInitialization: Bundle.() -> Unit
        ) = apply {
            arguments = Bundle().apply(bundleInitialization)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Menu callbacks below run only when hasMenu is true.
        if (hasMenu) setHasOptionsMenu(true)
    }

    /**
     * The menu is stored before inflation, so it stays set even if inflation or onCreated throws;
     * such exceptions are sent to the analytics tracker as non-fatal instead of being thrown.
     */
    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        try {
            this.menu = menu

            super.onCreateOptionsMenu(menu, inflater)
            menuRes?.let { inflater.inflate(it, menu) }
            menu.onCreated()
        } catch (e: Exception) {
            App.defaultTracker.send(
                HitBuilders.ExceptionBuilder()
                    .setDescription(
                        StandardExceptionParser(App.context, null)
                            .getDescription(Thread.currentThread().name, e)
                    )
                    .setFatal(false)
                    .build()
            )
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutRes, container, false)

    @CallSuper
    override fun onDestroyView() {
        this.menu = null
        toolbarController.clear()

        super.onDestroyView()
        clearViews()
    }

    /**
     * The home item calls onHomePressed and is still passed to onItemSelected and super; the
     * result is always super's.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onHomePressed()
        }
        // Skipped before the menu is created or after the view is destroyed.
        menu?.also { it.onItemSelected(item) }

        return super.onOptionsItemSelected(item)
    }
}
