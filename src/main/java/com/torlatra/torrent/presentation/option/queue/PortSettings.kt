/*
 * Exposes three port numbers held in prefs properties as RxJava streams. Each getter defers the
 * read through a stateless Callable. On subscription, each setter stores the port and then hands
 * the same number to a different QueueListener method (setMaxCount, setMinCount or setCount).
 */
package com.torlatra.torrent.presentation.option.queue

import com.torlatra.torrent.prefs.dht_port
import com.torlatra.torrent.prefs.p2p_port
import com.torlatra.torrent.prefs.udp_tracker_port
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.concurrent.Callable

class PortSettings(private val repository: QueueListener) {
    fun getDhtPort(): Observable<Int> = Observable.fromCallable(DhtPortSupplier)
    fun setDhtPort(value: Int): Completable =
        Completable.fromAction {
            dht_port = value
            // Runs only after the assignment succeeds. There is no range check, so 0 or 70000
            // reaches both the property and the listener unchanged.
            repository.setMaxCount(value)
        }

    fun getUdpPort(): Observable<Int> =
        Observable.fromCallable(UdpPortSupplier)

    fun setUdpPort(value: Int): Completable =
        Completable.fromAction {
            udp_tracker_port = value
            repository.setMinCount(value)
        }

    fun getP2PPort(): Observable<Int> =
        Observable.fromCallable(P2PPortSupplier)

    fun setP2PPort(value: Int): Completable =
        Completable.fromAction {
            p2p_port = value
            repository.setCount(value)
        }

    /**
     * The read happens at subscription, not when getDhtPort() is called.
     */
    private object DhtPortSupplier : Callable<Int> {
        override fun call(): Int = dht_port
    }

    private object UdpPortSupplier : Callable<Int> {
        override fun call(): Int = udp_tracker_port
    }

    private object P2PPortSupplier : Callable<Int> {
        override fun call(): Int = p2p_port
    }
}
