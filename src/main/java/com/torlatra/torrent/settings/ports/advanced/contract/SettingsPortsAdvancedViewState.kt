/*
 * Immutable view state holding three Boolean flags, all false by default.
 */
package com.torlatra.torrent.settings.ports.advanced.contract

data class SettingsPortsAdvancedViewState(
    val isUPnP: Boolean = false,
    val isNatPMP: Boolean = false,
    val isLSD: Boolean = false
)
