package com.torlatra.torrent.settings.ports.advanced

import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.DisabledState
import g.b.l.d

/**
 * DisabledState gets the natPmp flag as is, not its negation.
 */
object NatpmpActionMapper: d<Boolean, DisabledState> {
    override fun apply(enabled: Boolean): DisabledState = DisabledState(enabled)
}
