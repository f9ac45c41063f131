// Stand-in for the Airpush SDK's UI handler (the SDK's core is not in the tree): runs the
// AdView's posts on the main thread; its numbered messages have nothing to act on here.
package com.velroza.uroqjkfvu228687;

import android.os.Handler;
import android.os.Looper;

class UiHandler extends Handler {
    UiHandler(AdView adView) {
        super(Looper.getMainLooper());
    }
}
