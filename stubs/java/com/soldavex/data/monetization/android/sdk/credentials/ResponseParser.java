// Stand-in for the data SDK's answer parser (the SDK's core is not in the tree): reads each data
// network's credential under "credentials" and the statistics settings under "statistics".
package com.soldavex.data.monetization.android.sdk.credentials;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResponseParser {
    private final Map<String, NetworkCredential> credentials = new HashMap<>();
    private final JSONObject statisticsConfig;

    public ResponseParser(JSONObject response) {
        JSONObject networks = response.optJSONObject("credentials");
        if (networks != null) {
            for (Iterator<String> keys = networks.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject settings = networks.optJSONObject(key);
                if (settings != null) {
                    credentials.put(key, new NetworkCredential(settings));
                }
            }
        }
        statisticsConfig = response.optJSONObject("statistics");
    }

    public Map<String, NetworkCredential> getCredentials() {
        return credentials;
    }

    public JSONObject getStatisticsConfig() {
        return statisticsConfig;
    }
}
