package com.zalvotor.tv;

public final class R {
    private R() {}
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
    }
    public static final class color {
        private color() {}
        public static int accent_blue = 2131099673;
        public static int accent_blue_dim = 2131099674;
        public static int accent_blue_focused = 2131099675;
        public static int accent_green = 2131099676;
        public static int accent_green_dim = 2131099677;
        public static int accent_red = 2131099680;
        public static int bg_card = 2131099687;
        public static int bg_card_focused = 2131099688;
        public static int bg_dark = 2131099689;
        public static int bg_darker = 2131099690;
        public static int bg_light = 2131099691;
        public static int bg_nav = 2131099692;
        public static int bg_nav_item_focused = 2131099693;
        public static int bg_user_card = 2131099694;
        public static int black = 2131099695;
        public static int divider = 2131099710;
        public static int status_error = 2131099753;
        public static int status_offline = 2131099754;
        public static int status_online = 2131099755;
        public static int text_muted = 2131099762;
        public static int text_on_accent = 2131099763;
        public static int text_primary = 2131099764;
        public static int text_secondary = 2131099765;
        public static int white = 2131099770;
    }
    public static final class style {
        private style() {}
        public static int Theme_ZalvotorTV = 2131820850;
        public static int Theme_ZalvotorTV_Light = 2131820851;
        public static int Theme_ZalvotorTV_Splash = 2131820852;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131755036;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths = 2131951616;
        public static int network_security_config = 2131951617;
    }
    public static final class drawable {
        private drawable() {}
        public static int zalvotor_icon_color = 2131230888;
        public static int zalvotor_icon_white = 2131230889;
        public static int zalvotor_logo_lockup_color = 2131230890;
        public static int zalvotor_logo_lockup_white = 2131230891;
        public static int ic_bell = 2131230892;
        public static int ic_camera = 2131230899;
        public static int ic_keyboard = 2131230900;
        public static int ic_launcher_background = 2131230901;
        public static int ic_logout = 2131230902;
        public static int ic_multiview = 2131230903;
        public static int ic_no_signal = 2131230904;
        public static int ic_power = 2131230905;
        public static int ic_refresh = 2131230906;
        public static int ic_server = 2131230907;
        public static int ic_settings = 2131230908;
        public static int ic_star = 2131230909;
        public static int ic_tv_banner = 2131230910;
        public static int ic_volume = 2131230911;
        public static int ic_wifi = 2131230912;
        public static int splash_logo = 2131230926;
        public static int splash_screen = 2131230927;
    }
}
