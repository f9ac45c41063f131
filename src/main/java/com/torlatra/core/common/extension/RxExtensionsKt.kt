/*
 * Small RxJava 2 helpers: fire-and-forget work on the io scheduler, chaining a value after a
 * Completable, and clearing a string subject.
 */
package com.torlatra.core.common.extension

import com.torlatra.core.common.util.setValueIfChanged
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * The job runs on an io thread. The returned Disposable is the only handle for cancelling it.
 */
inline fun runAsync(crossinline job: () -> Unit): Disposable = Observable.fromCallable { job() }.subscribeOnIo()

/**
 * item() is evaluated when andThenValue is called, not after the Completable completes, because
 * Observable.just takes a value that is already computed.
 */
inline fun <T> Completable.andThenValue(crossinline item: () -> T): Observable<T> = andThen(Observable.just(item()))

inline fun <T> Observable<T>.subscribeOnIo(): Disposable = subscribeOn(Schedulers.io()).subscribe()

inline fun <T> T.justObservable(): Observable<out T> = Observable.just(this)

inline fun BehaviorSubject<String>.clearToEmpty() {
    // Emits the empty string only if the subject does not already hold it.
    setValueIfChanged("")
}
