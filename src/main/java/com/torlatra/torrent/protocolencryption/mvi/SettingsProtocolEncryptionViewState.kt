/*
 * Immutable snapshot of the four settings, set to zero and false before any action arrives.
 */
package com.torlatra.torrent.protocolencryption.mvi

data class SettingsProtocolEncryptionViewState(
        val inEncPolicy: Int = 0,
        val outEncPolicy: Int = 0,
        val allowedEncLevel: Int = 0,
        val isRc4: Boolean = false,
)
