// Stands in for jlibtorrent's SettingsPack (com.frostwire.jlibtorrent.SettingsPack).
package com.frostwire.jlibtorrent;

import bt.protocol.crypto.EncryptionPolicy;
import com.frostwire.jlibtorrent.swig.settings_pack;

import java.util.List;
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
        // A null value is stored as an empty string; jlibtorrent passes it on to native code,
        // where SWIG's string conversion throws NullPointerException.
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

    /**
     * bt's one policy for libtorrent's outgoing and incoming ones (0 forced, 1 enabled, 2
     * disabled) and the allowed level (1 plaintext, 2 RC4, 3 both); bt encrypts with RC4 alone.
     */
    EncryptionPolicy encryptionPolicy() {
        int out = integer(settings_pack.int_types.out_enc_policy.swigValue(), 1);
        int in = integer(settings_pack.int_types.in_enc_policy.swigValue(), 1);
        int level = integer(settings_pack.int_types.allowed_enc_level.swigValue(), 3);
        if (out == 2 && in == 2) return EncryptionPolicy.REQUIRE_PLAINTEXT;
        if (level == 1) return EncryptionPolicy.PREFER_PLAINTEXT;
        if (out == 0 || in == 0) return EncryptionPolicy.REQUIRE_ENCRYPTED;
        boolean rc4 = level == 2 || bool(settings_pack.bool_types.prefer_rc4.swigValue(), false);
        return rc4 ? EncryptionPolicy.PREFER_ENCRYPTED : EncryptionPolicy.PREFER_PLAINTEXT;
    }

    /** What bt's runtime is built with: a change restarts it. */
    List<Object> runtimeSettings() {
        return List.of(listenInterfaces(), connectionsLimit(), encryptionPolicy(), enableLsd());
    }
}
