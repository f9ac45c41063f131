package com.smaato.sdk.core;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int smaato_sdk_core_ui_ctrl_almost_white = 2131100309;
        public static final int smaato_sdk_core_ui_ctrl_black = 2131100310;
        public static final int smaato_sdk_core_ui_ctrl_grey = 2131100311;
        public static final int smaato_sdk_core_ui_semitransparent = 2131100312;

        private color() {
        }
    }

    public static final class dimen {
        public static final int smaato_sdk_core_activity_margin = 2131165895;

        private dimen() {
            super();
        }
    }
    
    public static final class drawable {
        public static final int smaato_sdk_core_back = 2131231199;
        public static final int smaato_sdk_core_back_disabled = 2131231200;
        public static final int smaato_sdk_core_background = 2131231201;
        public static final int smaato_sdk_core_browser_bottom_button_layout_bg = 2131231202;
        public static final int smaato_sdk_core_browser_progress_bar = 2131231203;
        public static final int smaato_sdk_core_browser_top_button_layout_bg = 2131231204;
        public static final int smaato_sdk_core_circle_close = 2131231205;
        public static final int smaato_sdk_core_close = 2131231206;
        public static final int smaato_sdk_core_forward = 2131231207;
        public static final int smaato_sdk_core_forward_disabled = 2131231208;
        public static final int smaato_sdk_core_ic_browser_background_selector = 2131231209;
        public static final int smaato_sdk_core_ic_browser_backward_selector = 2131231210;
        public static final int smaato_sdk_core_ic_browser_forward_selector = 2131231211;
        public static final int smaato_sdk_core_ic_browser_secure_connection = 2131231212;
        public static final int smaato_sdk_core_lock = 2131231213;
        public static final int smaato_sdk_core_open_in_browser = 2131231214;
        public static final int smaato_sdk_core_progress_bar = 2131231215;
        public static final int smaato_sdk_core_refresh = 2131231216;
        public static final int smaato_sdk_core_watermark = 2131231217;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnBackward = 2131427506;
        public static final int btnClose = 2131427507;
        public static final int btnForward = 2131427509;
        public static final int btnLayoutBottom = 2131427510;
        public static final int btnLayoutTop = 2131427511;
        public static final int btnOpenExternal = 2131427512;
        public static final int btnRefresh = 2131427513;
        public static final int progressBar = 2131428228;
        public static final int smaato_sdk_core_progress_view_id = 2131428346;
        public static final int tvHostname = 2131428675;
        public static final int webView = 2131428712;

        private id() {
        }
    }

    public static final class layout {
        public static final int smaato_sdk_core_activity_internal_browser = 2131624245;

        private layout() {
        }
    }
    
    public static final class string {
        public static final int smaato_sdk_core_browser_hostname_content_description = 2131952232;
        public static final int smaato_sdk_core_btn_browser_backward_content_description = 2131952233;
        public static final int smaato_sdk_core_btn_browser_close_content_description = 2131952234;
        public static final int smaato_sdk_core_btn_browser_forward_content_description = 2131952235;
        public static final int smaato_sdk_core_btn_browser_open_content_description = 2131952236;
        public static final int smaato_sdk_core_btn_browser_refresh_content_description = 2131952237;
        public static final int smaato_sdk_core_fullscreen_dimension = 2131952238;
        public static final int smaato_sdk_core_no_external_browser_found = 2131952239;

        private string() {
        }
    }

    public static final class style {
        public static final int smaato_sdk_core_browserProgressBar = 2132018131;

        private style() {
        }
    }

}
