// Stand-in for the Airpush SDK's first load (the SDK's core is not in the tree): there is no
// cached ad to load.
package com.velroza.uroqjkfvu228687;

class LoadTask extends Loader {
    LoadTask(AdView adView) {
    }
}
