package com.torlatra.torrent.settings.ports.advanced

import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.EnabledState
import g.b.l.d

/**
 * Wraps the upnp flag as EnabledState for the NoPolicy load.
 */
object UpnpActionMapper: d<Boolean, EnabledState> {
    override fun apply(enabled: Boolean): EnabledState = EnabledState(enabled)
}
