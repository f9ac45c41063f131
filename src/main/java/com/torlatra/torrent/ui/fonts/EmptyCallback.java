/*
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
package com.torlatra.torrent.ui.fonts;

public interface EmptyCallback {

}
