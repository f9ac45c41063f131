// Stand-in for the data SDK's credential callback (the SDK's core is not in the tree).
package com.soldavex.data.monetization.android.sdk.credentials;

import org.json.JSONObject;

public interface DeviceFindCallback {
    void successLoadCredential(JSONObject jObject);

    void failedLoadCredential();
}
