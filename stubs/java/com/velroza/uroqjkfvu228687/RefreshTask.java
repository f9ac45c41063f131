// Stand-in for the Airpush SDK's refresh thread (the SDK's core is not in the tree): no ad
// server is contacted, so there is nothing to refresh.
package com.velroza.uroqjkfvu228687;

class RefreshTask extends Loader {
    RefreshTask(AdView adView) {
    }
}
