// Stand-in for the app-wall SDK's connectivity check (obfuscated as g.a in its callers; the
// SDK's core is not in the tree): asks the platform whether a network is connected.
package com.obderen.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkState {
    static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
