/*
 * Empty marker interface; implementing it adds no methods or behavior.
 */
package com.torlatra.torrent.lifecycle;

public interface ComponentMarker {
}
