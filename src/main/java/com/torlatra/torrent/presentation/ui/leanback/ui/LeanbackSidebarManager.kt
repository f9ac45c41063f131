/*
 * Drives a leanback side menu whose rows are the children of itemsLayout, matched by position to
 * SidebarItem entries, and forwards clicks and focus on those rows to the two callbacks. Setting
 * expanded shows or hides all row labels and the header image, turns row focusability on or off,
 * animates the footer area and then refocuses the first row. The constructor reads itemsLayout at
 * once, so the activity's content view must already hold these ids.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui

import android.app.Activity
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.torlatra.core.common.extension.postWithDelay
import com.torlatra.torrent.R

class LeanbackSidebarManager(
        private val activity: Activity,
        private val clickListener: (SidebarItem) -> Unit,
        private val focusChangeListener: (SidebarItem) -> Unit
) {

    private val footerLayout: LinearLayout by lazy { activity.findViewById<LinearLayout>(R.id.footerLayout)!! }
    private val itemsLayout: LinearLayout by lazy { activity.findViewById<LinearLayout>(R.id.itemsLayout)!! }
    private val headerImage: ImageView by lazy { activity.findViewById<ImageView>(R.id.headerImage)!! }

    private val itemTexts = ArrayList<TextView>()
    private val items = ArrayList<View>()

    /**
     * The initial true is stored without running the setter, so the views start in whatever state
     * the layout defines.
     */
    var expanded: Boolean = true
        set(value) {
            field = value
            val visibility = if (value) View.VISIBLE else View.GONE
            itemTexts.forEach { it.visibility = visibility }
            (0 until items.size).forEach { items[it].isFocusable = value }
            // items[0] is used as the drawer button, so an empty itemsLayout makes this throw.
            val drawerButton = items[0]
            // Refocus waits DURATION_EXPAND_VIEW (200 ms); clearing focus first makes requestFocus
            // take focus again on a button that may already hold it.
            drawerButton.postWithDelay(DURATION_EXPAND_VIEW) {
                drawerButton.clearFocus()
                drawerButton.requestFocus()
            }
            headerImage.visibility = visibility
            animateLayoutChange()
        }

    init {
        for (i in 0 until itemsLayout.childCount) {
            // Child i maps to the i-th enum entry, so the layout order must match SidebarItem's
            // order; a fourth child throws an index error.
            val item = SidebarItem.values()[i]
            val view = itemsLayout.getChildAt(i)
            items.add(view)
            val textView = view.findViewWithTag<TextView>("item_text")
            itemTexts.add(textView)
            // Focus is reported only while expanded, so moving through a collapsed bar does not
            // reach the callback.
            view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus && expanded) focusChangeListener(item) }
            view.setOnClickListener { clickListener(item) }
        }
    }

    private fun animateLayoutChange() {
        val transitionSet = TransitionSet()
                .addTransition(Fade())
                .addTransition(ChangeBounds())
                .setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setDuration(DURATION_ANIMATE_SIDEBAR)
                .setInterpolator(BounceInterpolator())
        // The 250 ms fade and bounds change covers only views under footerLayout.
        TransitionManager.beginDelayedTransition(footerLayout, transitionSet)
    }

    companion object {

        private const val DURATION_ANIMATE_SIDEBAR = 250L
        private const val DURATION_EXPAND_VIEW = 200L
    }
}
