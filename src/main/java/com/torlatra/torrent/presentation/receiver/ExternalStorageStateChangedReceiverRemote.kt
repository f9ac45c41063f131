/*
 * A receiver type with no members of its own, so it behaves exactly as
 * ExternalStorageStateChangedReceiver.
 */
package com.torlatra.torrent.presentation.receiver

class ExternalStorageStateChangedReceiverRemote: ExternalStorageStateChangedReceiver()
