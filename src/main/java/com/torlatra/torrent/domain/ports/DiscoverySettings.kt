/*
 * Exposes three boolean prefs properties as RxJava streams. Getters read through stateless
 * Callable objects. Setters write the property and then pass the same value to the injected
 * ToggleListener. Each read or write is deferred until subscription, and each new subscription
 * repeats it.
 */
package com.torlatra.torrent.domain.ports

import com.torlatra.torrent.prefs.lsd
import com.torlatra.torrent.prefs.natpmp
import com.torlatra.torrent.prefs.upnp
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.concurrent.Callable

class DiscoverySettings(private val repository: ToggleListener) {
    fun getLsd(): Observable<Boolean> =
        Observable.fromCallable(LsdSupplier)

    fun setLsd(value: Boolean): Completable =
        Completable.fromAction {
            // If this assignment throws, the listener call below is skipped and the Completable
            // signals the error instead.
            lsd = value
            repository.setChecked(value)
        }

    fun getNatPmp(): Observable<Boolean> =
        Observable.fromCallable(NatPmpSupplier)

    fun setNatPmp(value: Boolean): Completable =
        Completable.fromAction {
            natpmp = value
            repository.setSelected(value)
        }

    fun getUpnp(): Observable<Boolean> =
        Observable.fromCallable(UPnpSupplier)

    fun setUpnp(value: Boolean): Completable =
        Completable.fromAction {
            upnp = value
            repository.setExpanded(value)
        }

    /**
     * Stateless singleton: the property is read on every call, so each subscription sees the value
     * current at that moment.
     */
    private object LsdSupplier : Callable<Boolean> {
        override fun call(): Boolean = lsd
    }

    private object NatPmpSupplier : Callable<Boolean> {
        override fun call(): Boolean = natpmp
    }

    private object UPnpSupplier : Callable<Boolean> {
        override fun call(): Boolean = upnp
    }
}
