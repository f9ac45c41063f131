/*
 * Immutable tab state whose isTabZero flag is fixed when each instance is built.
 */
package com.torlatra.torrent.download.state

data class DownloadInformationTabViewState(
    val tabPosition: Int = 0,
    val isAllFilesSelected: Boolean = true,
) {
    private val tabIsZero = tabPosition == 0

    fun isTabZero() = tabIsZero
}
