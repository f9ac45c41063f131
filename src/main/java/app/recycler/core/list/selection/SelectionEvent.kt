package app.recycler.core.list.selection

/**
 * The row at position became the selected one.
 */
class SelectionEvent(val position: Int)
