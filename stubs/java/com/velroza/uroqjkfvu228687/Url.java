// Stand-in for the Airpush SDK's request-address helper (the SDK's core is not in the tree): no
// ad server exists here, so it holds nothing.
package com.velroza.uroqjkfvu228687;

import android.content.Context;

class Url {
    private static final Url instance = new Url();

    static Url getInstance(Context context) {
        return instance;
    }
}
