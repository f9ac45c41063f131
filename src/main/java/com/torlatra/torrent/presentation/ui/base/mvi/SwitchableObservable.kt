/*
 * Wraps a replaceable upstream Observable and forwards its items to one current observer. It
 * resubscribes on Schedulers.io() whenever an observer subscribes or setSource is called. A new
 * subscriber replaces the stored observer. Only onNext is passed on, so completion never reaches
 * the observer and errors go to RxJava's global error handler. That handler is installed on every
 * resubscribe and reports each exception as a non-fatal analytics hit.
 */
package com.torlatra.torrent.presentation.ui.base.mvi

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.torlatra.torrent.App
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SwitchableObservable<T : Any>(private var source: Observable<T>) : Observable<T>() {
    private val disposables = CompositeDisposable()
    private var observer: Observer<in T>? = null

    override fun subscribeActual(observer: Observer<in T>?) {
        this.observer = observer
        // The disposable only resets state while this observer is still the current one, so
        // disposing an observer that was already replaced leaves the newer subscription running.
        observer?.onSubscribe(Disposables.fromAction {
            if (this.observer === observer) {
                this.observer = null
                disposables.clear()
            }
        })
        subscribeSource()
    }

    /**
     * Disposes the composite for good; upstream subscriptions added to it afterwards are disposed
     * at once, so the stream cannot be restarted.
     */
    fun dispose() {
        disposables.dispose()
    }

    fun setSource(source: Observable<T>) {
        this.source = source
        subscribeSource()
    }

    private fun subscribeSource() {
        RxJavaPlugins.setErrorHandler(ErrorReporter)
        // Dropping the previous upstream subscription first keeps at most one source feeding the
        // observer; with no observer, setSource only stores the source.
        disposables.clear()

        if (observer == null) return

        disposables += source
            .subscribeOn(Schedulers.io())
            .subscribeBy(onNext = { observer?.onNext(it) })
    }

    @Suppress("ObjectPropertyName")
    private object ErrorReporter : Consumer<Throwable> {
        override fun accept(exception: Throwable) {
            App.defaultTracker.send(HitBuilders.ExceptionBuilder()
                .setDescription(
                    StandardExceptionParser(App.context, null)
                        .getDescription(Thread.currentThread().name, exception)
                )
                .setFatal(false)
                .build()
            )
        }
    }
}
