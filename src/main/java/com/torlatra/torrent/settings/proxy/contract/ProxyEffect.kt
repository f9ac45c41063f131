/*
 * Side effects for the proxy screen; NoEffect is the only kind defined.
 */
package com.torlatra.torrent.settings.proxy.contract

sealed class ProxyEffect {
    object NoEffect : ProxyEffect()
}
