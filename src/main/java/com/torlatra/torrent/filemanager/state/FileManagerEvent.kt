/*
 * Declares the sealed set of file manager events; all but ResultReceived are singleton objects,
 * and its result may be null.
 */
package com.torlatra.torrent.filemanager.state

import android.os.Parcelable

sealed class FileManagerEvent {
    object Started : FileManagerEvent()
    object Created : FileManagerEvent()
    object Cancelled : FileManagerEvent()
    object Stopped : FileManagerEvent()
    object Destroyed : FileManagerEvent()
    class ResultReceived(val result: Parcelable?) : FileManagerEvent()
}
