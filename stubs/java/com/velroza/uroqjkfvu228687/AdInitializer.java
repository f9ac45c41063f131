// Stand-in for the Airpush SDK's initializer (the SDK's core is not in the tree): there is
// nothing to register.
package com.velroza.uroqjkfvu228687;

import android.content.Context;

class AdInitializer {
    static void initialize(Context context) {
    }
}
