/*
 * Holds one port number, tagged by which of the three ports it is.
 */
package com.torlatra.torrent.settings.ports.model

sealed class PortValue {
   class P2pPort(val value: Int): PortValue()
   class DhtPort(val value: Int): PortValue()
   class UdpPort(val value: Int): PortValue()
}
