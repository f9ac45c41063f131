package com.torlatra.torrent.presentation.option.queue

import com.torlatra.torrent.core.prefs.shPrefDhtPort
import com.torlatra.torrent.core.prefs.shPrefP2PPort
import com.torlatra.torrent.core.prefs.shPrefUdpPort
import g.b.Completable
import g.b.Observable
import java.util.concurrent.Callable

class PortSettings(private val repository: QueueListener) {
    /**
     * The preference is read on each subscription, so resubscribing returns the current port.
     */
    fun getDhtPort(): Observable<Int> = Observable.fromCallable(DhtPortSupplier)
    fun setDhtPort(value: Int): Completable =
        Completable.fromAction {
            shPrefDhtPort = value
            repository.setDhtPort(value)
        }

    fun getUdpPort(): Observable<Int> =
        Observable.fromCallable(UdpPortSupplier)

    fun setUdpPort(value: Int): Completable =
        Completable.fromAction {
            shPrefUdpPort = value
            repository.setUdpPort(value)
        }

    fun getP2PPort(): Observable<Int> =
        Observable.fromCallable(P2PPortSupplier)

    fun setP2PPort(value: Int): Completable =
        Completable.fromAction {
            shPrefP2PPort = value
            repository.setP2PPort(value)
        }

    private object DhtPortSupplier : Callable<Int> {
        override fun call(): Int = shPrefDhtPort
    }

    private object UdpPortSupplier : Callable<Int> {
        override fun call(): Int = shPrefUdpPort
    }

    private object P2PPortSupplier : Callable<Int> {
        override fun call(): Int = shPrefP2PPort
    }
}
