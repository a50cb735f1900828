package com.google.android.gms.measurement;

public final class R {
    public static final class attr {
        public static final int ambientEnabled = 2130772047;
        public static final int buttonSize = 2130772066;
        public static final int cameraBearing = 2130772032;
        public static final int cameraTargetLat = 2130772033;
        public static final int cameraTargetLng = 2130772034;
        public static final int cameraTilt = 2130772035;
        public static final int cameraZoom = 2130772036;
        public static final int circleCrop = 2130772030;
        public static final int colorScheme = 2130772067;
        public static final int imageAspectRatio = 2130772029;
        public static final int imageAspectRatioAdjust = 2130772028;
        public static final int liteMode = 2130772037;
        public static final int mapType = 2130772031;
        public static final int scopeUris = 2130772068;
        public static final int uiCompass = 2130772038;
        public static final int uiMapToolbar = 2130772046;
        public static final int uiRotateGestures = 2130772039;
        public static final int uiScrollGestures = 2130772040;
        public static final int uiTiltGestures = 2130772041;
        public static final int uiZoomControls = 2130772042;
        public static final int uiZoomGestures = 2130772043;
        public static final int useViewLifecycle = 2130772044;
        public static final int zOrderOnTop = 2130772045;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131492888;
        public static final int common_google_signin_btn_text_dark = 2131492976;
        public static final int common_google_signin_btn_text_dark_default = 2131492889;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492890;
        public static final int common_google_signin_btn_text_dark_focused = 2131492891;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492892;
        public static final int common_google_signin_btn_text_light = 2131492977;
        public static final int common_google_signin_btn_text_light_default = 2131492893;
        public static final int common_google_signin_btn_text_light_disabled = 2131492894;
        public static final int common_google_signin_btn_text_light_focused = 2131492895;
        public static final int common_google_signin_btn_text_light_pressed = 2131492896;
        public static final int common_plus_signin_btn_text_dark = 2131492978;
        public static final int common_plus_signin_btn_text_dark_default = 2131492897;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131492898;
        public static final int common_plus_signin_btn_text_dark_focused = 2131492899;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131492900;
        public static final int common_plus_signin_btn_text_light = 2131492979;
        public static final int common_plus_signin_btn_text_light_default = 2131492901;
        public static final int common_plus_signin_btn_text_light_disabled = 2131492902;
        public static final int common_plus_signin_btn_text_light_focused = 2131492903;
        public static final int common_plus_signin_btn_text_light_pressed = 2131492904;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837587;
        public static final int common_google_signin_btn_icon_dark = 2130837588;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837589;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837590;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837591;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837592;
        public static final int common_google_signin_btn_icon_light = 2130837593;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837594;
        public static final int common_google_signin_btn_icon_light_focused = 2130837595;
        public static final int common_google_signin_btn_icon_light_normal = 2130837596;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837597;
        public static final int common_google_signin_btn_text_dark = 2130837598;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837599;
        public static final int common_google_signin_btn_text_dark_focused = 2130837600;
        public static final int common_google_signin_btn_text_dark_normal = 2130837601;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837602;
        public static final int common_google_signin_btn_text_light = 2130837603;
        public static final int common_google_signin_btn_text_light_disabled = 2130837604;
        public static final int common_google_signin_btn_text_light_focused = 2130837605;
        public static final int common_google_signin_btn_text_light_normal = 2130837606;
        public static final int common_google_signin_btn_text_light_pressed = 2130837607;
        public static final int common_ic_googleplayservices = 2130837608;
        public static final int common_plus_signin_btn_icon_dark = 2130837609;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837610;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837611;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837612;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837613;
        public static final int common_plus_signin_btn_icon_light = 2130837614;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837615;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837616;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837617;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837618;
        public static final int common_plus_signin_btn_text_dark = 2130837619;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837620;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837621;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837622;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837623;
        public static final int common_plus_signin_btn_text_light = 2130837624;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837625;
        public static final int common_plus_signin_btn_text_light_focused = 2130837626;
        public static final int common_plus_signin_btn_text_light_normal = 2130837627;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837628;
    }

    public static final class id {
        public static final int adjust_height = 2131558436;
        public static final int adjust_width = 2131558437;
        public static final int auto = 2131558449;
        public static final int dark = 2131558450;
        public static final int hybrid = 2131558438;
        public static final int icon_only = 2131558446;
        public static final int light = 2131558451;
        public static final int none = 2131558413;
        public static final int normal = 2131558425;
        public static final int satellite = 2131558439;
        public static final int standard = 2131558447;
        public static final int terrain = 2131558440;
        public static final int wide = 2131558448;
        public static final int wrap_content = 2131558454;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296261;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131034112;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131099712;
        public static final int auth_google_play_services_client_google_display_name = 2131099713;
        public static final int common_android_wear_notification_needs_update_text = 2131099663;
        public static final int common_android_wear_update_text = 2131099664;
        public static final int common_android_wear_update_title = 2131099665;
        public static final int common_google_play_services_api_unavailable_text = 2131099666;
        public static final int common_google_play_services_enable_button = 2131099667;
        public static final int common_google_play_services_enable_text = 2131099668;
        public static final int common_google_play_services_enable_title = 2131099669;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099670;
        public static final int common_google_play_services_install_button = 2131099671;
        public static final int common_google_play_services_install_text_phone = 2131099672;
        public static final int common_google_play_services_install_text_tablet = 2131099673;
        public static final int common_google_play_services_install_title = 2131099674;
        public static final int common_google_play_services_invalid_account_text = 2131099675;
        public static final int common_google_play_services_invalid_account_title = 2131099676;
        public static final int common_google_play_services_needs_enabling_title = 2131099677;
        public static final int common_google_play_services_network_error_text = 2131099678;
        public static final int common_google_play_services_network_error_title = 2131099679;
        public static final int common_google_play_services_notification_needs_update_title = 2131099680;
        public static final int common_google_play_services_notification_ticker = 2131099681;
        public static final int common_google_play_services_sign_in_failed_text = 2131099682;
        public static final int common_google_play_services_sign_in_failed_title = 2131099683;
        public static final int common_google_play_services_unknown_issue = 2131099684;
        public static final int common_google_play_services_unsupported_text = 2131099685;
        public static final int common_google_play_services_unsupported_title = 2131099686;
        public static final int common_google_play_services_update_button = 2131099687;
        public static final int common_google_play_services_update_text = 2131099688;
        public static final int common_google_play_services_update_title = 2131099689;
        public static final int common_google_play_services_updating_text = 2131099690;
        public static final int common_google_play_services_updating_title = 2131099691;
        public static final int common_open_on_phone = 2131099692;
        public static final int common_signin_button_text = 2131099693;
        public static final int common_signin_button_text_long = 2131099694;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] MapAttrs;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton;

        static {
            LoadingImageView = new int[]{2130772028, 2130772029, 2130772030};
            MapAttrs = new int[]{2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047};
            SignInButton = new int[]{2130772066, 2130772067, 2130772068};
        }
    }
}
