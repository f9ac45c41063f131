/*
 * Sends each Throwable to the app's default analytics tracker as a non-fatal exception, described
 * from the current thread's name. buildDownloadInfo installs the shared instance as RxJava's error
 * handler.
 */
package com.torlatra.torrent.session

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.torlatra.torrent.App
import io.reactivex.functions.Consumer

class ExceptionReporterSeven : Consumer<Throwable> {
    override fun accept(e: Throwable) = App.defaultTracker.send(HitBuilders.ExceptionBuilder().setDescription(StandardExceptionParser(App.context, null).getDescription(Thread.currentThread().name, e)).setFatal(false).build())


    companion object {
        val instance = ExceptionReporterSeven()
    }
}
