// Stand-in for the data SDK's statistics record (the SDK's core is not in the tree): one event,
// carried to StatisticsSynchronizer in an Intent.
package com.soldavex.data.monetization.android.sdk.statistics.model;

import java.io.Serializable;

public class StatisticsRecord implements Serializable {
    private final long id;
    private final String description;

    public StatisticsRecord(long id, String description) {
        this.id = id;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
