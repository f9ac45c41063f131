// Stand-in for the data SDK's device lookup (the SDK's core is not in the tree): there is no
// credential server here, so the answer is an empty one that names no data network.
package com.soldavex.data.monetization.android.sdk.credentials;

import org.json.JSONObject;

public class DeviceFinder {
    private final DeviceFindCallback callback;

    public DeviceFinder(DeviceFindCallback callback) {
        this.callback = callback;
    }

    public void find() {
        callback.successLoadCredential(new JSONObject());
    }
}
