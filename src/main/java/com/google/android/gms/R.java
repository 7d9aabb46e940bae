package com.google.android.gms;

/**
 * Resource ids of the Play services library: its drawables and strings. They are static final with
 * literal values, so the compiler copies them into the code that uses them. Changing a value here
 * does not reach classes compiled earlier until those are rebuilt.
 */
public final class R {

    /**
     * Values rise in field order. None of them overlaps the values in string.
     */
    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230851;
        public static final int common_google_signin_btn_icon_dark = 2131230852;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230853;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230854;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230855;
        public static final int common_google_signin_btn_icon_disabled = 2131230856;
        public static final int common_google_signin_btn_icon_light = 2131230857;
        public static final int common_google_signin_btn_icon_light_focused = 2131230858;
        public static final int common_google_signin_btn_icon_light_normal = 2131230859;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230860;
        public static final int common_google_signin_btn_text_dark = 2131230861;
        public static final int common_google_signin_btn_text_dark_focused = 2131230862;
        public static final int common_google_signin_btn_text_dark_normal = 2131230863;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230864;
        public static final int common_google_signin_btn_text_disabled = 2131230865;
        public static final int common_google_signin_btn_text_light = 2131230866;
        public static final int common_google_signin_btn_text_light_focused = 2131230867;
        public static final int common_google_signin_btn_text_light_normal = 2131230868;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230869;
        public static final int googleg_disabled_color_18 = 2131230894;
        public static final int googleg_standard_color_18 = 2131230895;
    }

    /**
     * Same layout as drawable. Its values lie in a range separate from drawable's, so entries from
     * both groups cannot clash when used as keys together.
     */
    public static final class string {
        public static final int common_google_play_services_enable_button = 2131624074;
        public static final int common_google_play_services_enable_text = 2131624075;
        public static final int common_google_play_services_enable_title = 2131624076;
        public static final int common_google_play_services_install_button = 2131624077;
        public static final int common_google_play_services_install_text = 2131624078;
        public static final int common_google_play_services_install_title = 2131624079;
        public static final int common_google_play_services_notification_channel_name = 2131624080;
        public static final int common_google_play_services_notification_ticker = 2131624081;
        public static final int common_google_play_services_unsupported_text = 2131624083;
        public static final int common_google_play_services_update_button = 2131624084;
        public static final int common_google_play_services_update_text = 2131624085;
        public static final int common_google_play_services_update_title = 2131624086;
        public static final int common_google_play_services_updating_text = 2131624087;
        public static final int common_google_play_services_wear_update_text = 2131624088;
        public static final int common_open_on_phone = 2131624089;
        public static final int common_signin_button_text = 2131624090;
        public static final int common_signin_button_text_long = 2131624091;
    }
}
