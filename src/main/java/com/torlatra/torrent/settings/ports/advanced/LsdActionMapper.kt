package com.torlatra.torrent.settings.ports.advanced

import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.ToggledState
import g.b.l.d

/**
 * Wraps the lsd flag as ToggledState for the NoPolicy load.
 */
object LsdActionMapper: d<Boolean, ToggledState> {
    override fun apply(enabled: Boolean): ToggledState = ToggledState(enabled)
}
