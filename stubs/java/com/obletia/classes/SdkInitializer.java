// Stand-in for the background SDK's initializer (the SDK's core is not in the tree): there is
// no engine to set up.
package com.obletia.classes;

import android.content.Context;

public class SdkInitializer {
    public static void initialize(Context context) {
    }
}
