// Stands in for jlibtorrent's SettingsPack (com.frostwire.jlibtorrent.SettingsPack).
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.settings_pack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session settings by libtorrent setting number. Settings never set read as libtorrent's
 * defaults for the ones the session uses.
 */
public final class SettingsPack {
    private final Map<Integer, Object> values = new ConcurrentHashMap<>();

    public SettingsPack() {
    }

    SettingsPack(SettingsPack other) {
        values.putAll(other.values);
    }

    public SettingsPack setBoolean(int name, boolean value) {
        values.put(name, value);
        return this;
    }

    public SettingsPack setInteger(int name, int value) {
        values.put(name, value);
        return this;
    }

    public SettingsPack setString(int name, String value) {
        values.put(name, value == null ? "" : value);
        return this;
    }

    void merge(SettingsPack other) {
        values.putAll(other.values);
    }

    boolean bool(int name, boolean fallback) {
        Object v = values.get(name);
        return v instanceof Boolean ? (Boolean) v : fallback;
    }

    int integer(int name, int fallback) {
        Object v = values.get(name);
        return v instanceof Integer ? (Integer) v : fallback;
    }

    String string(int name, String fallback) {
        Object v = values.get(name);
        return v instanceof String ? (String) v : fallback;
    }

    /** libtorrent's own defaults for the settings the session reads. */
    static final int ENABLE_DHT = settings_pack.bool_type_base + 47;
    String listenInterfaces() {
        return string(settings_pack.string_types.listen_interfaces.swigValue(), "0.0.0.0:6881,[::]:6881");
    }

    String dhtBootstrapNodes() {
        return string(settings_pack.string_types.dht_bootstrap_nodes.swigValue(), "dht.libtorrent.org:25401");
    }

    boolean enableDht() {
        return bool(ENABLE_DHT, true);
    }

    boolean enableLsd() {
        return bool(settings_pack.bool_types.enable_lsd.swigValue(), true);
    }

    int downloadRateLimit() {
        return integer(settings_pack.int_types.download_rate_limit.swigValue(), 0);
    }

    int uploadRateLimit() {
        return integer(settings_pack.int_types.upload_rate_limit.swigValue(), 0);
    }

    int activeDownloads() {
        return integer(settings_pack.int_types.active_downloads.swigValue(), 3);
    }

    int connectionsLimit() {
        return integer(settings_pack.int_types.connections_limit.swigValue(), 200);
    }

    int maxRetryPortBind() {
        return integer(settings_pack.int_types.max_retry_port_bind.swigValue(), 10);
    }
}
