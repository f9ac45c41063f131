// Stand-in for the data SDK's record serializer (the SDK's core is not in the tree): a record as
// JSON.
package com.soldavex.data.monetization.android.sdk.statistics;

import com.soldavex.data.monetization.android.sdk.statistics.model.StatisticsRecord;

import org.json.JSONException;
import org.json.JSONObject;

class RecordSerializer {
    JSONObject serialize(StatisticsRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", record.getId());
            json.put("description", record.getDescription());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
