// Stand-in for the Airpush SDK's end card script bridge (the SDK's core is not in the tree):
// offers the page no call.
package com.velroza.uroqjkfvu228687;

class EndcardJsBridge {
    EndcardJsBridge(VpaidLayout$EndcardWebView view) {
    }
}
