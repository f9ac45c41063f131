package com.torlatra.torrent.privacy

/**
 * One-off events: open a document, or report a checkbox's selected value.
 */
sealed class PrivacyPolicyEffect {
    object ShowPrivacyPolicy: PrivacyPolicyEffect()
    object ShowCopyright: PrivacyPolicyEffect()
    class CopyrightResult(val selected: Boolean): PrivacyPolicyEffect()
    class PrivacyPolicyResult(val selected: Boolean): PrivacyPolicyEffect()
}
