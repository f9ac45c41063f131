/*
 * Lifecycle contract with a start call and an onDestroy teardown call.
 */
package com.torlatra.torrent.lifecycle;

public interface LifecycleController {
    void start();

    void onDestroy();
}
