/*
 * View helpers for inflating layouts, reading resources, toggling visibility, walking children and
 * attaching or clearing click and check listeners as lambdas.
 */
package com.torlatra.core.common.extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

fun Context.inflate(resource: Int, root: ViewGroup? = null, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(this).inflate(resource, root, attachToRoot)
}

/**
 * This group is the parent: with attachToRoot false it only supplies layout params and the new
 * view is returned; with true the group itself is returned.
 */
fun ViewGroup.inflate(resource: Int, attachToRoot: Boolean = false): View {
    return this.context.inflate(resource, this, attachToRoot)
}

fun View.getString(stringResId: Int): String {
    return this.context.getString(stringResId)
}

fun View.getColor(colorResId: Int): Int {
    return this.context.resources.getColor(colorResId)
}

fun View.setVisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Depth-first: clears this view, then recurses into every child, so whole subtrees lose focus.
 */
fun View.clearFocusRecursively() {
    clearFocus()
    (this as? ViewGroup)?.forEach { it.clearFocusRecursively() }
}

fun ViewGroup.forEach(function: (View) -> Unit) {
    val iterator = iterator()
    while (iterator.hasNext())
        function(iterator.next())
}

fun ViewGroup.iterator(): ViewGroupIterator {
    return ViewGroupIterator(this)
}

fun View.postWithDelay(delay: Long, function: () -> Unit): Boolean {
    // Returns false when the runnable could not be queued, typically because the looper is
    // exiting.
    return postDelayed({ function() }, delay)
}

fun TextView.setTextColorByRes(colorResId: Int) {
    setTextColor(resources.getColor(colorResId))
}

// CheckBox
fun CompoundButton.onCheck(value: (Boolean) -> Unit) {
    setOnCheckedChangeListener { _, it -> value(it) }
}

fun CompoundButton.reverse() {
    // Flipping isChecked fires any listener set with onCheck.
    isChecked = !isChecked
}

fun CompoundButton.clearOnCheckedChangeListener() {
    setOnCheckedChangeListener(null)
}

// View Click
fun View.onClick(value: () -> Unit) {
    setOnClickListener { value() }
}

fun View.clearOnClick() {
    setOnClickListener(null)
}

fun View.onLongClick(value: () -> Boolean) {
    setOnLongClickListener { value() }
}
