// Stands in for jlibtorrent's swig class settings_pack (com.frostwire.jlibtorrent.swig.settings_pack).
package com.frostwire.jlibtorrent.swig;

/**
 * Names of session settings. Each swigValue() is libtorrent's setting number: the type's base
 * (strings 0x0000, integers 0x4000, booleans 0x8000) plus the setting's place in its list.
 */
public class settings_pack {
    public static final int string_type_base = 0x0000;
    public static final int int_type_base = 0x4000;
    public static final int bool_type_base = 0x8000;

    /**
     * Only these few settings are named here, while jlibtorrent's classes name every libtorrent
     * setting; each value is the base plus the index, so active_downloads is 0x4000 + 40 = 0x4028
     * and enable_upnp is 0x8000 + 44 = 0x802C.
     */
    public static final class string_types {
        public static final string_types user_agent = new string_types(0);
        public static final string_types listen_interfaces = new string_types(4);
        public static final string_types proxy_hostname = new string_types(5);
        public static final string_types proxy_username = new string_types(6);
        public static final string_types proxy_password = new string_types(7);
        public static final string_types dht_bootstrap_nodes = new string_types(10);

        private final int value;

        private string_types(int index) {
            value = string_type_base + index;
        }

        public int swigValue() {
            return value;
        }
    }

    public static final class int_types {
        public static final int_types stop_tracker_timeout = new int_types(2);
        public static final int_types active_downloads = new int_types(40);
        public static final int_types active_limit = new int_types(46);
        public static final int_types max_peerlist_size = new int_types(51);
        public static final int_types upload_rate_limit = new int_types(74);
        public static final int_types download_rate_limit = new int_types(75);
        public static final int_types connections_limit = new int_types(77);
        public static final int_types alert_queue_size = new int_types(90);
        public static final int_types max_retry_port_bind = new int_types(104);
        public static final int_types out_enc_policy = new int_types(106);
        public static final int_types in_enc_policy = new int_types(107);
        public static final int_types allowed_enc_level = new int_types(108);
        public static final int_types proxy_type = new int_types(111);
        public static final int_types proxy_port = new int_types(112);

        private final int value;

        private int_types(int index) {
            value = int_type_base + index;
        }

        public int swigValue() {
            return value;
        }
    }

    public static final class bool_types {
        public static final bool_types announce_to_all_trackers = new bool_types(14);
        public static final bool_types announce_crypto_support = new bool_types(43);
        public static final bool_types enable_upnp = new bool_types(44);
        public static final bool_types enable_natpmp = new bool_types(45);
        public static final bool_types enable_lsd = new bool_types(46);
        public static final bool_types prefer_rc4 = new bool_types(48);

        private final int value;

        private bool_types(int index) {
            value = bool_type_base + index;
        }

        public int swigValue() {
            return value;
        }
    }
}
