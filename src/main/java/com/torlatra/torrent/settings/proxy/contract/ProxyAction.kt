/*
 * Actions that change the proxy state, one per field, plus NoAction for input that should change
 * nothing.
 */
package com.torlatra.torrent.settings.proxy.contract

sealed class ProxyAction {
    object NoAction : ProxyAction()

    class TypeChangedAction(val type: Int) : ProxyAction()
    class HostChangedAction(val host: String) : ProxyAction()
    class PortChangedAction(val port: Int) : ProxyAction()
    class UserChangedAction(val user: String) : ProxyAction()
    class PassChangedAction(val pass: String) : ProxyAction()
}
