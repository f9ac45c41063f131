/*
 * User intents on the privacy screen: setting either selection flag, confirming, or closing.
 */
package com.torlatra.torrent.privacy

sealed class PrivacyPolicyIntent {
    class PrivacyPolicySelection(val privacyPolicySelected: Boolean) : PrivacyPolicyIntent()
    class CopyrightSelection(val copyrightSelected: Boolean) : PrivacyPolicyIntent()
    object ConfirmIntent: PrivacyPolicyIntent()
    object CloseIntent: PrivacyPolicyIntent()
}
