// Stand-in for the Airpush SDK's end card skip delay (the SDK's core is not in the tree): with
// no video controls here, the end of the delay changes nothing.
package com.velroza.uroqjkfvu228687;

class EndcardDelayTask implements Runnable {
    EndcardDelayTask(VpaidLayout$EndcardWebView view) {
    }

    @Override
    public void run() {
    }
}
