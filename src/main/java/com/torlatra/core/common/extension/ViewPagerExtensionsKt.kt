/*
 * Adds a page-change listener that forwards each selected page index to the callback. It joins any
 * existing listeners, and no handle to it is returned.
 */
package com.torlatra.core.common.extension

import androidx.viewpager.widget.ViewPager

fun ViewPager.onPageSelected(callback: (position: Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            callback(position)
        }
    })
}
