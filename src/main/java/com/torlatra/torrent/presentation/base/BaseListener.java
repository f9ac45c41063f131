/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.torlatra.torrent.presentation.base;

public interface BaseListener {
}
