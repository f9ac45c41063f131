// Stand-in for the data SDK's network credential (the SDK's core is not in the tree): the
// settings that the answer gives one data network.
package com.soldavex.data.monetization.android.sdk.credentials;

import org.json.JSONObject;

public class NetworkCredential {
    final JSONObject settings;

    NetworkCredential(JSONObject settings) {
        this.settings = settings;
    }
}
