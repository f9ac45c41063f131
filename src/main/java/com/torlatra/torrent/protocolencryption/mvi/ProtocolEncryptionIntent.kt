/*
 * Requests the view model accepts. Refresh reloads every setting from the interactor, and each Set
 * class carries one value to show and store.
 */
package com.torlatra.torrent.protocolencryption.mvi

sealed class ProtocolEncryptionIntent {
	object Refresh : ProtocolEncryptionIntent()
	class SetInEncPolicy(val inEncPolicy: Int) : ProtocolEncryptionIntent()
	class SetOutEncPolicy(val outEncPolicy: Int) : ProtocolEncryptionIntent()
	class SetAllowedEncLevel(val allowedEncLevel: Int) : ProtocolEncryptionIntent()
	class SetRc4Enabled(val rc4Enabled: Boolean) : ProtocolEncryptionIntent()
}
