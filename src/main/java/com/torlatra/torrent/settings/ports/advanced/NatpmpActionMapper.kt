/*
 * Wraps a loaded NAT-PMP flag in a DisabledState, which the reducer writes to isNatPMP.
 */
package com.torlatra.torrent.settings.ports.advanced

import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.DisabledState
import io.reactivex.functions.Function

object NatpmpActionMapper: Function<Boolean, DisabledState> {
    override fun apply(enabled: Boolean): DisabledState = DisabledState(enabled)
}
