/*
 * Sealed toggle states for a port option, where each of the three subclasses carries one Boolean
 * enabled.
 */
package com.torlatra.torrent.settings.ports.advanced.contract

sealed class PortToggleState {

    class EnabledState(val enabled: Boolean) : PortToggleState()

    class DisabledState(val enabled: Boolean) : PortToggleState()

    class ToggledState(val enabled: Boolean) : PortToggleState()
}
