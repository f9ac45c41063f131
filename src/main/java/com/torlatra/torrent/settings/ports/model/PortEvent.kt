/*
 * Events that change one of the three port numbers, plus a Reset that carries no value.
 */
package com.torlatra.torrent.settings.ports.model

sealed class PortEvent {
   class P2pPortChanged(val value: Int): PortEvent()
   class DhtPortChanged(val value: Int): PortEvent()
   class UdpPortChanged(val value: Int): PortEvent()
   object Reset: PortEvent()
}
