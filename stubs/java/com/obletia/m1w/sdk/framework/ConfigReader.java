// Stand-in for the background SDK's configuration reader (the SDK's core is not in the tree):
// there is no configuration, so it reads an empty one.
package com.obletia.m1w.sdk.framework;

import android.content.Context;
import android.os.Bundle;

class ConfigReader {
    static Bundle read(Context context) {
        return new Bundle();
    }
}
