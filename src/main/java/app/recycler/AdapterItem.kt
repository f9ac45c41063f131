package app.recycler

/**
 * A row of a list that CompositeDelegateAdapter shows; id tells rows apart for stable ids.
 */
interface AdapterItem<T> {
    val id: T
}
