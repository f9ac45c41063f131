package com.torlatra.torrent.presentation.option.queue;

public interface QueueListener {
    /**
     * These are three separate setters, and nothing here ties count to minCount or maxCount.
     * PortSettings passes the DHT port here.
     */
    void setMaxCount(int maxCount);

    /**
     * PortSettings passes the UDP tracker port.
     */
    void setMinCount(int minCount);

    /**
     * PortSettings passes the P2P (incoming connections) port.
     */
    void setCount(int count);
}
