package com.torlatra.torrent.presentation.option.queue;

public interface QueueListener {
    /**
     * These are three separate setters, and nothing here ties count to minCount or maxCount.
     */
    void setMaxCount(int maxCount);

    void setMinCount(int minCount);

    void setCount(int count);
}
