package app.shared.core.ui.events.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * One channel per event class; events posted on a channel reach whoever listens to it then.
 */
object EventBus {
    private val channels = mutableMapOf<Class<*>, Channel<*>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : Any> channel(type: Class<T>): Channel<T> =
        channels.getOrPut(type) { Channel<T>(PublishSubject.create<T>().toSerialized()) } as Channel<T>

    class Channel<T : Any>(private val subject: Subject<T>) {
        fun post(event: T) = subject.onNext(event)

        fun observe(): Observable<T> = subject.hide()
    }
}
