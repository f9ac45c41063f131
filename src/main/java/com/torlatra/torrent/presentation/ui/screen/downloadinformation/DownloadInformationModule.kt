/*
 * Registers a Koin factory that builds a new DownloadInformationFragment from the download id and
 * name passed in, in that order, at lookup.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformation

import org.koin.dsl.module

val downloadInformationModule = module {
    factory { (downloadId: Long, torrentName: String) -> DownloadInformationFragment.newInstance(downloadId, torrentName) }
}
