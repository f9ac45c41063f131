/*
 * Exposes five proxy settings (host, port, type, user and password) as Rx sources. Each getter
 * pairs with a Loader object and each setter with a Setter class. Getters emit one value and
 * complete, while setters complete with no value once the write has run. The Loaders hold no state
 * and are shared by all calls, while every setter call captures its argument in a new Action
 * instance.
 */
package com.torlatra.torrent.proxy

import com.torlatra.torrent.prefs.proxy_host
import com.torlatra.torrent.prefs.proxy_pass
import com.torlatra.torrent.prefs.proxy_port
import com.torlatra.torrent.prefs.proxy_types
import com.torlatra.torrent.prefs.proxy_user
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Action
import java.util.concurrent.Callable

/**
 * Wraps the proxy_* preferences in Rx types. A getter or setter call reads and writes
 * nothing; the preference is touched only when the returned source is subscribed, again on each
 * subscription, on the subscribing thread.
 */
class ProxyPrefs {
    /**
     * Keeps the value fixed at construction, so resubscribing to the same Completable later writes
     * this host again, not a newer one.
     */
    private class ProxyHostSetter(private val value: String) : Action {
        override fun run() {
            proxy_host = value
        }
    }

    private class ProxyPortSetter(private val port: Int) : Action {
        override fun run() {
            proxy_port = port
        }
    }

    private class ProxyTypeSetter(private val type: Int) : Action {
        override fun run() {
            proxy_types = type
        }
    }

    private class ProxyUserSetter(private val value: String) : Action {
        override fun run() {
            proxy_user = value
        }
    }

    private class ProxyPassSetter(private val value: String) : Action {
        override fun run() {
            proxy_pass = value
        }
    }

    /**
     * A singleton because it carries no state, and it returns whatever proxy_host holds at the
     * moment call runs.
     */
    private object ProxyHostLoader : Callable<String> {
        override fun call() = proxy_host
    }

    private object ProxyPortLoader : Callable<Int> {
        override fun call() = proxy_port
    }

    private object ProxyTypeLoader : Callable<Int> {
        override fun call() = proxy_types
    }

    private object ProxyUserLoader : Callable<String> {
        override fun call() = proxy_user
    }

    private object ProxyPassLoader : Callable<String> {
        override fun call() = proxy_pass
    }

    /**
     * Emits exactly one item and then completes, and if reading the preference throws, the
     * subscriber receives that error instead.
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

    fun setProxyHost(value: String): Completable {
        return Completable.fromAction(ProxyHostSetter(value))
    }

    /**
     * Port is passed through unchecked, so any Int, zero or negative included, is written as
     * given.
     */
    fun setProxyPort(port: Int): Completable {
        return Completable.fromAction(ProxyPortSetter(port))
    }

    /**
     * Type is stored in proxy_types as a plain Int, and which values are meaningful is not checked
     * here.
     */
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
