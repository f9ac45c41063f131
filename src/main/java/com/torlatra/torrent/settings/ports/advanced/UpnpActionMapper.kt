/*
 * Wraps a loaded UPnP flag in an EnabledState, which the reducer writes to isUPnP.
 */
package com.torlatra.torrent.settings.ports.advanced

import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.EnabledState
import io.reactivex.functions.Function

object UpnpActionMapper: Function<Boolean, EnabledState> {
    override fun apply(enabled: Boolean): EnabledState = EnabledState(enabled)
}
