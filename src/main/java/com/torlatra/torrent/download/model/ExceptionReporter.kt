package com.torlatra.torrent.download.model

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.torlatra.torrent.App
import io.reactivex.functions.Consumer

/**
 * Sends each error it receives to the analytics tracker as a non-fatal exception.
 */
internal class ExceptionReporter<T> : Consumer<Throwable> {

    companion object {

        /**
         * One shared instance, the one deleteFiles installs as the Rx error handler.
         */
        val instance = ExceptionReporter<Any>()
    }

    override fun accept(e: Throwable) {
        App.defaultTracker.send(HitBuilders.ExceptionBuilder()
                .setDescription(StandardExceptionParser(App.context, null) // Context and optional collection of package names
                        // to be used in reporting the exception.
                        .getDescription(Thread.currentThread().name, e)) // The name of the thread on which the exception occurred.
                .setFatal(false) // False marks the exception as non-fatal
                .build())
    }
}
