/*
 * User requests for the proxy screen: LoadIntent reads stored prefs, and each other intent carries
 * the new value of one edited field.
 */
package com.torlatra.torrent.settings.proxy.contract

sealed class ProxyIntent {
    object LoadIntent : ProxyIntent()

    class TypeChangedIntent(val type: Int) : ProxyIntent()
    class HostChangedIntent(val host: String) : ProxyIntent()
    class PortChangedIntent(val port: Int) : ProxyIntent()
    class UserChangedIntent(val user: String) : ProxyIntent()
    class PassChangedIntent(val pass: String) : ProxyIntent()
}
