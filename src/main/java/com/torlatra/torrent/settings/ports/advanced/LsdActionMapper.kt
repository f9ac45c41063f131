/*
 * Wraps a loaded LSD flag in a ToggledState, which the reducer writes to isLSD.
 */
package com.torlatra.torrent.settings.ports.advanced

import com.torlatra.torrent.settings.ports.advanced.contract.PortToggleState.ToggledState
import io.reactivex.functions.Function

object LsdActionMapper: Function<Boolean, ToggledState> {
    override fun apply(enabled: Boolean): ToggledState = ToggledState(enabled)
}
