/*
 * Each torrent status carries a text and an icon resource. It maps to a coarse group and a sort
 * position through when expressions that name every constant, so a new constant fails to compile
 * until both are extended. The isDownloading, isFinished and isError flags derive from group and
 * are cached per constant on first read.
 */
package com.torlatra.torrent.dialog

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.torlatra.torrent.R

enum class TorrentStatus(@StringRes val textRes: Int, @DrawableRes val iconRes: Int)
{
    QUEUED_FOR_CHECKING(R.string.status_queued_for_checking, R.drawable.ic_status_checking_48dp),
    CHECKING_FILES(R.string.status_checking_files, R.drawable.ic_status_checking_48dp),
    DOWNLOADING_METADATA(R.string.status_downloading_metadata, R.drawable.ic_status_downloading_48dp),
    DOWNLOADING(R.string.status_downloading, R.drawable.ic_status_downloading_48dp),
    FINISHED(R.string.status_finished, R.drawable.ic_status_complete_48dp),
    SEEDING(R.string.status_seeding, R.drawable.ic_status_complete_48dp),
    ALLOCATING(R.string.status_allocating, R.drawable.ic_status_complete_48dp),
    CHECKING_RESUME_DATA(R.string.status_checking_resume_data, R.drawable.ic_status_checking_48dp),
    PAUSED(R.string.status_paused, R.drawable.ic_status_paused_48dp),
    QUEUED(R.string.status_queued, R.drawable.ic_status_checking_48dp),
    TORRENT_NOT_FOUND(R.string.status_torrent_file_not_found, R.drawable.ic_status_error_48dp),
    CREATING_TORRENT(R.string.status_creating, R.drawable.ic_status_checking_48dp),
    PEERS_NOT_FOUND(R.string.peers_not_found, R.drawable.ic_status_error_48dp),
    FILES_MISSING(R.string.file_missing, R.drawable.ic_status_error_48dp),
    PATH_MISSING(R.string.error_path_unavailable, R.drawable.ic_status_error_48dp),

    /**
     * Reuses QUEUED's text with a different icon. Both fall in the QUEUE group, so text alone
     * cannot tell them apart.
     */
    IN_QUEUE(R.string.status_queued, R.drawable.dots_horizontal_gray),

    ERROR(R.string.status_error, R.drawable.ic_status_error_48dp);

    enum class StatusGroup {
        QUEUE, DOWNLOAD, FINISHED, PAUSED, ERROR
    }

    /**
     * Each flag reads its own lazy value, so group is evaluated at most once per constant for each
     * flag.
     */
    val isDownloading: Boolean
        get() = downloadingLazy

    val isFinished: Boolean
        get() = finishedLazy

    val isError: Boolean
        get() = errorLazy

    val group: StatusGroup
        get() = when (this) {
            QUEUED_FOR_CHECKING, CHECKING_FILES, CHECKING_RESUME_DATA, CREATING_TORRENT,
            QUEUED, IN_QUEUE -> StatusGroup.QUEUE

            DOWNLOADING_METADATA, DOWNLOADING -> StatusGroup.DOWNLOAD

            FINISHED, SEEDING, ALLOCATING -> StatusGroup.FINISHED

            // PAUSED is the only constant in its group.
            PAUSED -> StatusGroup.PAUSED

            TORRENT_NOT_FOUND, PEERS_NOT_FOUND, FILES_MISSING, PATH_MISSING, ERROR -> StatusGroup.ERROR
        }

    val sortOrder: Int
        get() = when (this) {
            QUEUED_FOR_CHECKING -> 0
            CHECKING_FILES -> 1
            CHECKING_RESUME_DATA -> 2
            CREATING_TORRENT -> 3
            QUEUED -> 4
            IN_QUEUE -> 5
            DOWNLOADING_METADATA -> 6
            DOWNLOADING -> 7
            FINISHED -> 8
            SEEDING -> 9
            ALLOCATING -> 10
            PAUSED -> 11
            TORRENT_NOT_FOUND -> 12
            PEERS_NOT_FOUND -> 13
            FILES_MISSING -> 14
            PATH_MISSING -> 15
            // ERROR sorts at -1, ahead of every other status in ascending order, while the other
            // error statuses come last at 12 to 15.
            ERROR -> -1
        }

    /**
     * Lazy because group is read only after the constant exists.
     */
    private val downloadingLazy by lazy {
        group == StatusGroup.DOWNLOAD
    }

    private val finishedLazy by lazy {
        group == StatusGroup.FINISHED
    }

    private val errorLazy by lazy {
        group == StatusGroup.ERROR
    }
}
