/*
 * Lets one subscriber keep its subscription while the upstream is swapped: a SwitchableObservable
 * receives the new source, and any other receiver is ignored and the new source is wrapped
 * instead.
 */
package com.torlatra.torrent.presentation.ui.base.mvi

import io.reactivex.Observable

fun <T : Any> Observable<T>.switchSource(source: Observable<T>): Observable<T>
        = if (this is SwitchableObservable<T>) {
    this.apply { setSource(source) }
} else source.toSwitchable()

fun <T : Any> Observable<T>.toSwitchable(): SwitchableObservable<T> = SwitchableObservable(this)
