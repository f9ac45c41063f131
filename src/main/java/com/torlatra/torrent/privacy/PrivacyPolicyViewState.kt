package com.torlatra.torrent.privacy

/**
 * Both boxes start unchecked, so a fresh state has nothing selected.
 */
data class PrivacyPolicyViewState(
    val isPrivacyPolicySelected: Boolean = false,
    val isCopyrightSelected: Boolean = false
)
