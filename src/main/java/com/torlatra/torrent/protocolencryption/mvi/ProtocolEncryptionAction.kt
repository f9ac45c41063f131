/*
 * Each subclass carries one new setting value, and reduceState in the view model copies exactly
 * that value into the matching view state field.
 */
package com.torlatra.torrent.protocolencryption.mvi

sealed class ProtocolEncryptionAction {
	class InEncPolicyChanged(val inEncPolicy: Int) : ProtocolEncryptionAction()
	class OutEncPolicyChanged(val outEncPolicy: Int) : ProtocolEncryptionAction()
	class AllowedEncLevelChanged(val allowedEncLevel: Int) : ProtocolEncryptionAction()
	class Rc4EnabledChanged(val rc4Enabled: Boolean) : ProtocolEncryptionAction()
}
