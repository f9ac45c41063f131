/*
 * Exposes four encryption prefs properties, three Int and one Boolean, as RxJava streams. Getters
 * read through stateless Callable singletons. Setters build an Action that captures the value when
 * the setter is called and assigns it only when the returned Completable is subscribed. Nothing is
 * read or written before subscription.
 */
package com.torlatra.torrent.presentation.option.marker

import com.torlatra.torrent.prefs.allowedEncLevel
import com.torlatra.torrent.prefs.inEncPolicy
import com.torlatra.torrent.prefs.outEncPolicy
import com.torlatra.torrent.prefs.preferRc4
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Action
import java.util.concurrent.Callable

class EncryptionSettings(private val repository: MarkerListener) {
    fun getAllowedEncLevel(): Observable<Int> =
        Observable.fromCallable(AllowedEncLevelSupplier)

    /**
     * The value is bound now but written only on subscribe; subscribing twice writes it twice,
     * with the same result.
     */
    fun setAllowedEncLevel(value: Int): Completable =
        Completable.fromAction(EncLevelSetter(value))

    fun getPreferRc4(): Observable<Boolean> =
        Observable.fromCallable(PreferRc4Supplier)

    fun setPreferRc4(value: Boolean): Completable =
        Completable.fromAction(PreferRc4Setter(value))

    fun getOutEncPolicy(): Observable<Int> =
        Observable.fromCallable(OutEncPolicySupplier)

    /**
     * Any Int is stored as is; nothing here checks it against a known set of policies.
     */
    fun setOutEncPolicy(value: Int): Completable =
        Completable.fromAction(OutEncPolicySetter(value))

    fun getInEncPolicy(): Observable<Int> =
        Observable.fromCallable(InEncPolicySupplier)

    fun setInEncPolicy(value: Int): Completable =
        Completable.fromAction(InEncPolicySetter(value))

    /**
     * A singleton object, so no allocation per getter call; the property is read each time call()
     * runs, at subscription.
     */
    private object AllowedEncLevelSupplier : Callable<Int> {
        override fun call(): Int = allowedEncLevel
    }

    /**
     * Holds the value passed to setAllowedEncLevel; run() may be invoked once per subscription and
     * always writes that captured value, not any later one.
     */
    private class EncLevelSetter(private val value: Int) : Action {
        override fun run() {
            allowedEncLevel = value
        }
    }

    private object PreferRc4Supplier : Callable<Boolean> {
        override fun call(): Boolean = preferRc4
    }

    private class PreferRc4Setter(private val value: Boolean) : Action {
        override fun run() {
            preferRc4 = value
        }
    }

    private object OutEncPolicySupplier : Callable<Int> {
        override fun call(): Int = outEncPolicy
    }

    private class OutEncPolicySetter(private val value: Int) : Action {
        override fun run() {
            outEncPolicy = value
        }
    }

    private object InEncPolicySupplier : Callable<Int> {
        override fun call(): Int = inEncPolicy
    }

    private class InEncPolicySetter(private val value: Int) : Action {
        override fun run() {
            inEncPolicy = value
        }
    }
}
