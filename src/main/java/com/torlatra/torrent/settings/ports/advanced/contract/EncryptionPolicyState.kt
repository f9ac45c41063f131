/*
 * Sealed encryption-policy states: NoPolicy carries nothing, and each of the other three carries
 * one Boolean value.
 */
package com.torlatra.torrent.settings.ports.advanced.contract

sealed class EncryptionPolicyState {

    object NoPolicy : EncryptionPolicyState()

    class LevelPolicy(val value: Boolean) : EncryptionPolicyState()

    class IncomingPolicy(val value: Boolean) : EncryptionPolicyState()

    class OutgoingPolicy(val value: Boolean) : EncryptionPolicyState()
}
