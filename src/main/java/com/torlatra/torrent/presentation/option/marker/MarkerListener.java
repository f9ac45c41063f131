/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.torlatra.torrent.presentation.option.marker;

public interface MarkerListener {
}
