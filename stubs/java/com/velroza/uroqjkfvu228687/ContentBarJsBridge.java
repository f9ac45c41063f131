// Stand-in for the Airpush SDK's content bar script bridge (the SDK's core is not in the tree):
// offers the page no call.
package com.velroza.uroqjkfvu228687;

class ContentBarJsBridge {
    ContentBarJsBridge(VpaidLayout$ContentBarView view) {
    }
}
