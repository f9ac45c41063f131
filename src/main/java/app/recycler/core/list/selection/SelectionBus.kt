package app.recycler.core.list.selection

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Selection changes of list rows, one channel per event class: whatever is posted on a channel
 * reaches those observing it at that moment.
 */
object SelectionBus {
    private val channels = mutableMapOf<Class<*>, Channel<*>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : Any> of(type: Class<T>): Channel<T> =
        channels.getOrPut(type) { Channel<T>(PublishSubject.create<T>().toSerialized()) } as Channel<T>

    class Channel<T : Any>(private val subject: Subject<T>) {
        fun post(event: T) = subject.onNext(event)

        fun observe(): Observable<T> = subject.hide()
    }
}
