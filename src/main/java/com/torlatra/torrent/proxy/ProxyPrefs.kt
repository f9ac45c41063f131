package com.torlatra.torrent.proxy

import com.torlatra.torrent.data.prefs.shPrefProxyHost
import com.torlatra.torrent.data.prefs.shPrefProxyPass
import com.torlatra.torrent.data.prefs.shPrefProxyPort
import com.torlatra.torrent.data.prefs.shPrefProxyType
import com.torlatra.torrent.data.prefs.shPrefProxyUser
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Action
import java.util.concurrent.Callable

/**
 * Wraps the shPrefProxy* preferences in Rx types. A getter or setter call reads and writes
 * nothing; the preference is touched only when the returned source is subscribed, again on each
 * subscription, on the subscribing thread.
 */
class ProxyPrefs {
    /**
     * The value is captured when the setter is built, so a later subscription writes that value,
     * not the current one.
     */
    private class ProxyHostSetter(private val value: String) : Action {
        override fun run() {
            shPrefProxyHost = value
        }
    }

    private class ProxyPortSetter(private val port: Int) : Action {
        override fun run() {
            shPrefProxyPort = port
        }
    }

    private class ProxyTypeSetter(private val type: Int) : Action {
        override fun run() {
            shPrefProxyType = type
        }
    }

    private class ProxyUserSetter(private val value: String) : Action {
        override fun run() {
            shPrefProxyUser = value
        }
    }

    private class ProxyPassSetter(private val value: String) : Action {
        override fun run() {
            shPrefProxyPass = value
        }
    }

    /**
     * Stateless, so one shared instance serves every subscription.
     */
    private object ProxyHostLoader : Callable<String> {
        override fun call() = shPrefProxyHost
    }

    private object ProxyPortLoader : Callable<Int> {
        override fun call() = shPrefProxyPort
    }

    private object ProxyTypeLoader : Callable<Int> {
        override fun call() = shPrefProxyType
    }

    private object ProxyUserLoader : Callable<String> {
        override fun call() = shPrefProxyUser
    }

    private object ProxyPassLoader : Callable<String> {
        override fun call() = shPrefProxyPass
    }

    /**
     * Emits the stored value once, then completes; resubscribe to read it again.
     */
    fun getProxyHost(): Observable<String> {
        return Observable.fromCallable(ProxyHostLoader)
    }

    fun getProxyPort(): Observable<Int> {
        return Observable.fromCallable(ProxyPortLoader)
    }

    fun getProxyType(): Observable<Int> {
        return Observable.fromCallable(ProxyTypeLoader)
    }

    fun getProxyUser(): Observable<String> {
        return Observable.fromCallable(ProxyUserLoader)
    }

    fun getProxyPass(): Observable<String> {
        return Observable.fromCallable(ProxyPassLoader)
    }

    /**
     * Nothing is stored unless the returned Completable is subscribed.
     */
    fun setProxyHost(value: String): Completable {
        return Completable.fromAction(ProxyHostSetter(value))
    }

    fun setProxyPort(port: Int): Completable {
        return Completable.fromAction(ProxyPortSetter(port))
    }

    fun setProxyType(type: Int): Completable {
        return Completable.fromAction(ProxyTypeSetter(type))
    }

    fun setProxyUser(value: String): Completable {
        return Completable.fromAction(ProxyUserSetter(value))
    }

    fun setProxyPass(value: String): Completable {
        return Completable.fromAction(ProxyPassSetter(value))
    }
}
