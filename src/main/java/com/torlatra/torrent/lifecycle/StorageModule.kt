/*
 * Registers one VideoStorage, given the external storage path, and serves that same instance as
 * both LifecycleController and FileListSource.
 */
package com.torlatra.torrent.lifecycle

import android.os.Environment
import com.torlatra.torrent.files.tree.FileListSource
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val storageModule = module {
    // May be null, in which case every scanned file gets isExternal true.
    single { Environment.getExternalStorageDirectory()?.path }

    single { VideoStorage(context = androidApplication(), excludedPath = get()) }

    single<LifecycleController> { get<VideoStorage>() }

    single<FileListSource> { get<VideoStorage>() }
}
