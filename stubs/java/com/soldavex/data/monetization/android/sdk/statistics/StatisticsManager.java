// Stand-in for the data SDK's statistics manager (the SDK's core is not in the tree): there is
// no statistics server here, so events are only logged and nothing is queued for
// StatisticsSynchronizer; loading hands straight back to the caller.
package com.soldavex.data.monetization.android.sdk.statistics;

import android.content.Context;

import com.soldavex.data.monetization.android.sdk.util.AppLogger;

import org.json.JSONObject;

public class StatisticsManager {
    private static final StatisticsManager instance = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return instance;
    }

    public void load(Context context, JSONObject config, StatisticsLoadCallback callback) {
        callback.onDeviceFindSuccess();
    }

    public void sendEvent(Context context, StatisticsEvent event, JSONObject networkInfo) {
        AppLogger.log("DATASDK", "statistics event " + event + " " + networkInfo);
    }

    void onRecordSent(long id) {
    }

    public void release() {
    }
}
