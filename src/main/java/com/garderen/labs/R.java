package com.garderen.labs;

public final class R {
    private R() {}

    public static final class color {
        public static final int color_black = 0x7f06005b;
        public static final int color_dark_accent = 0x7f06005c;
        public static final int color_dark_background = 0x7f06005d;
        public static final int color_dark_dialog = 0x7f06005e;
        public static final int color_dark_native_ad_background = 0x7f06005f;
        public static final int color_dark_navigation_drawer = 0x7f060060;
        public static final int color_dark_progress_indicator = 0x7f060061;
        public static final int color_dark_status_bar = 0x7f060062;
        public static final int color_dark_text = 0x7f060063;
        public static final int color_dark_title_toolbar = 0x7f060064;
        public static final int color_dark_toolbar = 0x7f060065;
        public static final int color_dialog_background_dark = 0x7f060066;
        public static final int color_dialog_background_dark_overlay = 0x7f060067;
        public static final int color_dialog_background_light = 0x7f060068;
        public static final int color_dialog_navigation_bar_dark = 0x7f060069;
        public static final int color_dialog_navigation_bar_light = 0x7f06006a;
        public static final int color_dialog_status_bar_dark = 0x7f06006b;
        public static final int color_dialog_status_bar_light = 0x7f06006c;
        public static final int color_grey = 0x7f06006d;
        public static final int color_light_accent = 0x7f06006e;
        public static final int color_light_background = 0x7f06006f;
        public static final int color_light_native_ad_background = 0x7f060070;
        public static final int color_light_navigation_drawer = 0x7f060071;
        public static final int color_light_primary = 0x7f060072;
        public static final int color_light_progress_indicator = 0x7f060073;
        public static final int color_light_status_bar = 0x7f060074;
        public static final int color_light_text = 0x7f060075;
        public static final int color_light_title_toolbar = 0x7f060076;
        public static final int color_selected_item = 0x7f060079;
        public static final int color_separator = 0x7f06007a;
        public static final int color_white = 0x7f06007b;
        public static final int ic_launcher_background = 0x7f0600c3;

        private color() {}
    }

    public static final class dimen {
        public static final int corner_radius = 0x7f070097;
        public static final int corner_radius_large = 0x7f070098;
        public static final int corner_radius_medium = 0x7f070099;
        public static final int drawer_item_icon_size = 0x7f0700ce;
        public static final int drawer_item_text_size = 0x7f0700cf;
        public static final int no_margin = 0x7f070361;
        public static final int spacing_large = 0x7f070381;
        public static final int spacing_medium = 0x7f070382;
        public static final int spacing_small = 0x7f070383;
        public static final int spacing_xxlarge = 0x7f070384;
        public static final int text_sub_title_size = 0x7f07038a;
        public static final int text_title_size = 0x7f07038b;
        public static final int toolbar_elevation = 0x7f07038c;

        private dimen() {}
    }

    public static final class drawable {
        public static final int bg_bottomsheetdialog_dark = 0x7f08010a;
        public static final int bg_bottomsheetdialog_default = 0x7f08010b;
        public static final int bg_indicator_selector = 0x7f08010c;
        public static final int bg_indicator_tab_default = 0x7f08010d;
        public static final int bg_indicator_tab_selected = 0x7f08010e;
        public static final int bg_popup_dark = 0x7f08010f;
        public static final int bg_popup_default = 0x7f080110;
        public static final int bg_rounded_corner = 0x7f080111;
        public static final int bg_rounded_dark = 0x7f080112;
        public static final int bg_rounded_default = 0x7f080113;
        public static final int bg_selected_item = 0x7f080114;
        public static final int bg_unselected_item = 0x7f080115;
        public static final int ic_arrow_next = 0x7f08013f;
        public static final int ic_back = 0x7f080140;
        public static final int ic_clear = 0x7f080147;
        public static final int ic_close = 0x7f08014a;
        public static final int ic_delete = 0x7f08014b;
        public static final int ic_download_pdf = 0x7f08014c;
        public static final int ic_empty = 0x7f08014d;
        public static final int ic_empty_favorites = 0x7f08014e;
        public static final int ic_export = 0x7f08014f;
        public static final int ic_facebook = 0x7f080150;
        public static final int ic_favorites = 0x7f080151;
        public static final int ic_home = 0x7f080153;
        public static final int ic_instagram = 0x7f080154;
        public static final int ic_language_en = 0x7f080156;
        public static final int ic_language_es = 0x7f080157;
        public static final int ic_launcher_foreground = 0x7f080158;
        public static final int ic_logo = 0x7f080159;
        public static final int ic_menu_rate = 0x7f08015d;
        public static final int ic_menu_share = 0x7f08015e;
        public static final int ic_no_network = 0x7f080164;
        public static final int ic_select = 0x7f080167;
        public static final int ic_settings = 0x7f080168;
        public static final int ic_spotify = 0x7f080169;
        public static final int ic_stat_onesignal_default = 0x7f08016a;
        public static final int ic_telegram = 0x7f08016b;
        public static final int ic_tiktok = 0x7f08016c;
        public static final int ic_unselect = 0x7f08016d;
        public static final int ic_whatsapp = 0x7f08016e;
        public static final int ic_youtube = 0x7f08016f;

        private drawable() {}
    }

    public static final class font {
        public static final int custom_font = 0x7f090000;
        public static final int font = 0x7f090001;

        private font() {}
    }

    public static final class id {
        public static final int adView = 0x7f0a004e;
        public static final int appbar = 0x7f0a009a;
        public static final int bottom_sheet = 0x7f0a00c8;
        public static final int btn_about = 0x7f0a00d2;
        public static final int btn_age = 0x7f0a00d3;
        public static final int btn_cancel = 0x7f0a00d4;
        public static final int btn_close = 0x7f0a00d5;
        public static final int btn_copyright = 0x7f0a00d6;
        public static final int btn_coupon = 0x7f0a00d7;
        public static final int btn_delete = 0x7f0a00d8;
        public static final int btn_disclaimer = 0x7f0a00d9;
        public static final int btn_exit = 0x7f0a00da;
        public static final int btn_export = 0x7f0a00db;
        public static final int btn_facebook = 0x7f0a00dc;
        public static final int btn_faq = 0x7f0a00dd;
        public static final int btn_get_started = 0x7f0a00de;
        public static final int btn_instagram = 0x7f0a00df;
        public static final int btn_language = 0x7f0a00e0;
        public static final int btn_more = 0x7f0a00e1;
        public static final int btn_next = 0x7f0a00e2;
        public static final int btn_notification = 0x7f0a00e3;
        public static final int btn_path = 0x7f0a00e4;
        public static final int btn_privacy_policy = 0x7f0a00e5;
        public static final int btn_rate = 0x7f0a00e6;
        public static final int btn_redirect = 0x7f0a00e7;
        public static final int btn_retry = 0x7f0a00e8;
        public static final int btn_select = 0x7f0a00e9;
        public static final int btn_servers = 0x7f0a00ea;
        public static final int btn_share = 0x7f0a00eb;
        public static final int btn_skip = 0x7f0a00ec;
        public static final int btn_spotify = 0x7f0a00ed;
        public static final int btn_switch_lock = 0x7f0a00ee;
        public static final int btn_switch_theme = 0x7f0a00ef;
        public static final int btn_telegram = 0x7f0a00f0;
        public static final int btn_tiktok = 0x7f0a00f1;
        public static final int btn_unlock = 0x7f0a00f2;
        public static final int btn_whatsapp = 0x7f0a00f3;
        public static final int btn_youtube = 0x7f0a00f4;
        public static final int container_progress = 0x7f0a0114;
        public static final int customViewContainer = 0x7f0a0122;
        public static final int dialog_description = 0x7f0a0133;
        public static final int dialog_title = 0x7f0a0134;
        public static final int download_image = 0x7f0a013c;
        public static final int download_pdf = 0x7f0a013d;
        public static final int download_text = 0x7f0a013e;
        public static final int drag_handle_view = 0x7f0a0147;
        public static final int drawer_layout = 0x7f0a0148;
        public static final int edt_url = 0x7f0a0153;
        public static final int etCode = 0x7f0a015d;
        public static final int export_favorites = 0x7f0a0168;
        public static final int failed_message = 0x7f0a016a;
        public static final int fragment_container = 0x7f0a0181;
        public static final int img_intro = 0x7f0a01a5;
        public static final int import_favorites = 0x7f0a01a7;
        public static final int language_english = 0x7f0a01b6;
        public static final int language_spanish = 0x7f0a01b7;
        public static final int listViewFavorites = 0x7f0a01c2;
        public static final int listViewHistory = 0x7f0a01c3;
        public static final int logo = 0x7f0a01c6;
        public static final int lyt_background = 0x7f0a01c7;
        public static final int lyt_clear_cache = 0x7f0a01c8;
        public static final int lyt_dialog_exit = 0x7f0a01c9;
        public static final int lyt_item = 0x7f0a01ca;
        public static final int lyt_no_network = 0x7f0a01cb;
        public static final int lyt_no_page = 0x7f0a01cc;
        public static final int lyt_panel_dialog = 0x7f0a01cd;
        public static final int lyt_panel_view = 0x7f0a01ce;
        public static final int lyt_parent = 0x7f0a01cf;
        public static final int lyt_progress = 0x7f0a01d0;
        public static final int main_content = 0x7f0a01d2;
        public static final int main_non_video_layout = 0x7f0a01d3;
        public static final int main_video_layout = 0x7f0a01d4;
        public static final int menu_about = 0x7f0a01f1;
        public static final int menu_add_favorites = 0x7f0a01f2;
        public static final int menu_download = 0x7f0a01f3;
        public static final int menu_icon = 0x7f0a01f4;
        public static final int menu_more = 0x7f0a01f5;
        public static final int menu_name = 0x7f0a01f6;
        public static final int menu_privacy = 0x7f0a01f7;
        public static final int menu_rate = 0x7f0a01f8;
        public static final int menu_settings = 0x7f0a01f9;
        public static final int menu_share = 0x7f0a01fa;
        public static final int menu_url = 0x7f0a01fb;
        public static final int native_ad_view_exit_dialog = 0x7f0a022a;
        public static final int navigationView = 0x7f0a022f;
        public static final int parent_view = 0x7f0a0265;
        public static final int progressBar = 0x7f0a0272;
        public static final int progress_download = 0x7f0a0275;
        public static final int progress_percentage = 0x7f0a0277;
        public static final int radio_button_http = 0x7f0a0279;
        public static final int radio_button_https = 0x7f0a027a;
        public static final int radio_group = 0x7f0a027b;
        public static final int recyclerView = 0x7f0a027f;
        public static final int server_1 = 0x7f0a02a9;
        public static final int server_2 = 0x7f0a02aa;
        public static final int server_3 = 0x7f0a02ab;
        public static final int server_4 = 0x7f0a02ac;
        public static final int server_5 = 0x7f0a02ad;
        public static final int server_6 = 0x7f0a02ae;
        public static final int splash_view = 0x7f0a02c5;
        public static final int swipeRefreshLayout = 0x7f0a02e7;
        public static final int switch_lock = 0x7f0a02e9;
        public static final int switch_theme = 0x7f0a02ea;
        public static final int tab_layout = 0x7f0a02ec;
        public static final int text = 0x7f0a02fb;
        public static final int text_group_networks = 0x7f0a0305;
        public static final int text_social_networks = 0x7f0a0309;
        public static final int tilCode = 0x7f0a0311;
        public static final int title_toolbar = 0x7f0a0317;
        public static final int toolbar = 0x7f0a0319;
        public static final int toolbar_title = 0x7f0a031a;
        public static final int toolbar_title_favorite = 0x7f0a031b;
        public static final int toolbar_title_history = 0x7f0a031c;
        public static final int toolbarfavorites = 0x7f0a031d;
        public static final int toolbarhistory = 0x7f0a031e;
        public static final int txt_app_copyright = 0x7f0a032d;
        public static final int txt_app_version = 0x7f0a032e;
        public static final int txt_block = 0x7f0a032f;
        public static final int txt_cache_size = 0x7f0a0330;
        public static final int txt_intro_message = 0x7f0a0331;
        public static final int txt_intro_title = 0x7f0a0332;
        public static final int txt_path = 0x7f0a0333;
        public static final int view_pager_slider = 0x7f0a033e;
        public static final int webView = 0x7f0a0347;

        private id() {}
    }

    public static final class layout {
        public static final int activity_favorites = 0x7f0d001c;
        public static final int activity_history = 0x7f0d001d;
        public static final int activity_main = 0x7f0d001e;
        public static final int activity_redirect = 0x7f0d001f;
        public static final int activity_settings = 0x7f0d0020;
        public static final int activity_slider = 0x7f0d0021;
        public static final int activity_splash = 0x7f0d0022;
        public static final int activity_webview = 0x7f0d0023;
        public static final int dialog_about = 0x7f0d0049;
        public static final int dialog_disclaimer = 0x7f0d004a;
        public static final int dialog_exit = 0x7f0d004b;
        public static final int dialog_launch = 0x7f0d004c;
        public static final int dialog_progress = 0x7f0d004d;
        public static final int dialog_url_checker = 0x7f0d00f7;
        public static final int drawer_header = 0x7f0d004e;
        public static final int fragment_webview = 0x7f0d0051;
        public static final int include_bottom_sheet_download = 0x7f0d007f;
        public static final int include_bottom_sheet_favorites = 0x7f0d0080;
        public static final int include_bottom_sheet_language = 0x7f0d0081;
        public static final int include_bottom_sheet_servers = 0x7f0d0082;
        public static final int include_no_network = 0x7f0d0083;
        public static final int include_no_page = 0x7f0d0084;
        public static final int include_no_save = 0x7f0d0085;
        public static final int include_row_separator = 0x7f0d0086;
        public static final int item_drawer = 0x7f0d0087;
        public static final int item_input = 0x7f0d0088;
        public static final int item_intro = 0x7f0d0089;
        public static final int lyt_progress = 0x7f0d008a;
        public static final int toolbar = 0x7f0d00f6;

        private layout() {}
    }

    public static final class menu {
        public static final int main = 0x7f0f0001;

        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f100000;
        public static final int ic_launcher_round = 0x7f100001;

        private mipmap() {}
    }

    public static final class string {
        public static final int adblock_detected = 0x7f13001d;
        public static final int admob_app_id = 0x7f13001e;
        public static final int age_detected = 0x7f13001f;
        public static final int age_txt = 0x7f130020;
        public static final int app_copyright = 0x7f130058;
        public static final int app_deep_link_host = 0x7f130059;
        public static final int app_deep_link_path = 0x7f13005a;
        public static final int app_description = 0x7f13005b;
        public static final int app_name = 0x7f13005c;
        public static final int applovin_sdk_key = 0x7f130067;
        public static final int bottom_dialog_subtitle = 0x7f13006a;
        public static final int bottom_dialog_title = 0x7f13006b;
        public static final int bottom_download_image_title = 0x7f13006c;
        public static final int bottom_download_pdf_title = 0x7f13006d;
        public static final int bottom_english_title = 0x7f13006e;
        public static final int bottom_export_favorites_title = 0x7f13006f;
        public static final int bottom_hop = 0x7f130070;
        public static final int bottom_import_favorites_title = 0x7f130071;
        public static final int bottom_server_five_title = 0x7f130072;
        public static final int bottom_server_four_title = 0x7f130073;
        public static final int bottom_server_one_title = 0x7f130074;
        public static final int bottom_server_six_title = 0x7f130075;
        public static final int bottom_server_three_title = 0x7f130076;
        public static final int bottom_server_two_title = 0x7f130077;
        public static final int bottom_spanish_title = 0x7f130079;
        public static final int bottom_sub_download_image = 0x7f13007a;
        public static final int bottom_sub_download_pdf = 0x7f13007b;
        public static final int bottom_sub_export_favorites = 0x7f13007c;
        public static final int bottom_sub_import_favorites_title = 0x7f13007d;
        public static final int bottom_sub_server_five_title = 0x7f13007e;
        public static final int bottom_sub_server_four_title = 0x7f13007f;
        public static final int bottom_sub_server_one_title = 0x7f130080;
        public static final int bottom_sub_server_six_title = 0x7f130081;
        public static final int bottom_sub_server_three_title = 0x7f130082;
        public static final int bottom_sub_server_two_title = 0x7f130083;
        public static final int btn_contact = 0x7f130089;
        public static final int btn_get_started = 0x7f13008a;
        public static final int btn_quit = 0x7f13008b;
        public static final int btn_rate_us = 0x7f13008c;
        public static final int btn_retry = 0x7f13008d;
        public static final int btn_share = 0x7f13008e;
        public static final int btn_unlock = 0x7f13008f;
        public static final int button_redeem = 0x7f130090;
        public static final int close_emulator = 0x7f13009c;
        public static final int close_vpn = 0x7f13009d;
        public static final int complete_action = 0x7f1300b0;
        public static final int coupon_msg = 0x7f1300b3;
        public static final int coupon_title = 0x7f1300b4;
        public static final int delete_favorites = 0x7f1300b6;
        public static final int delete_historys = 0x7f1300b7;
        public static final int dialog_app_not_available = 0x7f1300b8;
        public static final int dialog_button_verify = 0x7f1300b9;
        public static final int dialog_content_warning = 0x7f1300ba;
        public static final int dialog_content_warning_age = 0x7f1300bb;
        public static final int dialog_coupon_expired = 0x7f1300bc;
        public static final int dialog_message_block_ads = 0x7f1300bd;
        public static final int dialog_message_disable_app = 0x7f1300be;
        public static final int dialog_message_dns_private = 0x7f1300bf;
        public static final int dialog_message_enter_coupon = 0x7f1300c0;
        public static final int dialog_notice = 0x7f1300c1;
        public static final int dialog_option_cancel = 0x7f1300c2;
        public static final int dialog_option_exit = 0x7f1300c3;
        public static final int dialog_option_ok = 0x7f1300c4;
        public static final int dialog_renew_coupon = 0x7f1300c5;
        public static final int dialog_server_unavailable = 0x7f1300c6;
        public static final int dialog_server_unavailable_message = 0x7f1300c7;
        public static final int dialog_title_all_favorites = 0x7f1300c8;
        public static final int dialog_title_clear_history = 0x7f1300c9;
        public static final int dialog_title_clear_selected_items = 0x7f1300ca;
        public static final int dialog_title_select_birthdate = 0x7f1300cb;
        public static final int dialog_title_selected_favorites = 0x7f1300cc;
        public static final int dialog_unlock_content = 0x7f1300cd;
        public static final int dialog_unlock_content_message = 0x7f1300ce;
        public static final int dialog_verify_age = 0x7f1300cf;
        public static final int domain = 0x7f1300d0;
        public static final int downloading_images = 0x7f1300d1;
        public static final int downloading_pdf = 0x7f1300d2;
        public static final int emulator_detected = 0x7f1300d3;
        public static final int error_connecting_to_page = 0x7f1300d5;
        public static final int error_creating_directory = 0x7f1300d6;
        public static final int error_creating_file = 0x7f1300d7;
        public static final int error_downloading_image = 0x7f1300d8;
        public static final int error_exporting_favorites = 0x7f1300d9;
        public static final int error_importing_favorites = 0x7f1300db;
        public static final int error_saving_pdf = 0x7f1300dc;
        public static final int exit_msg = 0x7f1300dd;
        public static final int failed_text = 0x7f1300eb;
        public static final int failed_title_text = 0x7f1300ec;
        public static final int favorites_exported_successfully = 0x7f1300f0;
        public static final int favorites_imported_successfully = 0x7f1300f1;
        public static final int fcm_notification_topic = 0x7f1300f3;
        public static final int gcm_defaultSenderId = 0x7f1300fb;
        public static final int google_api_key = 0x7f1300ff;
        public static final int google_app_id = 0x7f130100;
        public static final int google_crash_reporting_api_key = 0x7f130101;
        public static final int google_storage_bucket = 0x7f130102;
        public static final int group_networks = 0x7f130103;
        public static final int hint_enter_coupon = 0x7f130105;
        public static final int http = 0x7f130106;
        public static final int https = 0x7f130107;
        public static final int images_downloaded_successfully = 0x7f130109;
        public static final int invalid_page = 0x7f13010b;
        public static final int menu_about = 0x7f130139;
        public static final int menu_add_favorites = 0x7f13013a;
        public static final int menu_download = 0x7f13013b;
        public static final int menu_more = 0x7f13013c;
        public static final int menu_privacy = 0x7f13013d;
        public static final int menu_rate = 0x7f13013e;
        public static final int menu_settings = 0x7f13013f;
        public static final int menu_share = 0x7f130140;
        public static final int menu_url = 0x7f130141;
        public static final int msg_about_version = 0x7f130142;
        public static final int msg_cache_cleared = 0x7f130143;
        public static final int msg_cancel_update = 0x7f130144;
        public static final int msg_clear_cache = 0x7f130145;
        public static final int msg_dialog_exit = 0x7f130146;
        public static final int msg_download = 0x7f130147;
        public static final int msg_error_handler = 0x7f130148;
        public static final int msg_failed_update = 0x7f130149;
        public static final int msg_page_not_found = 0x7f13014a;
        public static final int msg_please_wait = 0x7f13014b;
        public static final int msg_success_update = 0x7f13014c;
        public static final int msg_unlock = 0x7f13014d;
        public static final int no_images_for_pdf = 0x7f13018f;
        public static final int not_found_save = 0x7f130190;
        public static final int onesignal_app_id = 0x7f13019e;
        public static final int onesignal_notification_accent_color = 0x7f13019f;
        public static final int page_image_name = 0x7f1301a0;
        public static final int pdf_downloaded_successfully = 0x7f1301a6;
        public static final int permission_access_location = 0x7f1301a7;
        public static final int permission_read_external_storage = 0x7f1301ab;
        public static final int permission_write_external_storage = 0x7f1301ac;
        public static final int project_id = 0x7f1301ad;
        public static final int redirect_button = 0x7f1301ae;
        public static final int redirect_error = 0x7f1301af;
        public static final int redirect_message = 0x7f1301b0;
        public static final int redirect_title = 0x7f1301b1;
        public static final int selected_server = 0x7f1301bd;
        public static final int share_text = 0x7f1301be;
        public static final int snackbar_ad_cancelled = 0x7f1301c1;
        public static final int snackbar_age_requirement = 0x7f1301c2;
        public static final int snackbar_captcha = 0x7f1301c3;
        public static final int snackbar_clear_cache = 0x7f1301c4;
        public static final int snackbar_device_location_disabled = 0x7f1301c5;
        public static final int snackbar_enter_coupon = 0x7f1301c6;
        public static final int snackbar_error_loading_ad = 0x7f1301c7;
        public static final int snackbar_invalid_coupon = 0x7f1301c8;
        public static final int snackbar_restart_app_error = 0x7f1301c9;
        public static final int snackbar_select_different_language = 0x7f1301ca;
        public static final int snackbar_select_different_server = 0x7f1301cb;
        public static final int social_networks = 0x7f1301cc;
        public static final int sub_setting_clear_cache_end = 0x7f1301ce;
        public static final int sub_setting_clear_cache_start = 0x7f1301cf;
        public static final int sub_title_setting_copyright = 0x7f1301d0;
        public static final int sub_title_setting_language = 0x7f1301d1;
        public static final int sub_title_setting_notification = 0x7f1301d2;
        public static final int sub_title_setting_server = 0x7f1301d3;
        public static final int sub_title_settings_theme = 0x7f1301d4;
        public static final int subtitle_biometric_lock_app = 0x7f1301d5;
        public static final int switch_lock_description = 0x7f1301d7;
        public static final int switch_theme_description = 0x7f1301d8;
        public static final int title_biometric_lock_app = 0x7f1301d9;
        public static final int title_dialog_server = 0x7f1301da;
        public static final int title_enter_code = 0x7f1301db;
        public static final int title_favorites = 0x7f1301dc;
        public static final int title_history = 0x7f1301dd;
        public static final int title_lock_app = 0x7f1301de;
        public static final int title_setting_about = 0x7f1301df;
        public static final int title_setting_clear_cache = 0x7f1301e0;
        public static final int title_setting_copyright = 0x7f1301e1;
        public static final int title_setting_disclaimer = 0x7f1301e2;
        public static final int title_setting_faq = 0x7f1301e3;
        public static final int title_setting_language = 0x7f1301e4;
        public static final int title_setting_more_apps = 0x7f1301e5;
        public static final int title_setting_notification = 0x7f1301e6;
        public static final int title_setting_path = 0x7f1301e7;
        public static final int title_setting_privacy = 0x7f1301e8;
        public static final int title_setting_rate = 0x7f1301e9;
        public static final int title_setting_server = 0x7f1301ea;
        public static final int title_setting_share = 0x7f1301eb;
        public static final int title_settings_theme = 0x7f1301ec;
        public static final int toast_add_to_favorites = 0x7f1301ed;
        public static final int toast_added_to_favorites = 0x7f1301ee;
        public static final int toast_cannot_add_to_favorites = 0x7f1301ef;
        public static final int toast_cannot_restart_app = 0x7f1301f0;
        public static final int toast_chapter_folder_creation_error = 0x7f1301f1;
        public static final int toast_chapter_name_error = 0x7f1301f2;
        public static final int toast_chapter_subfolder_creation_error = 0x7f1301f3;
        public static final int toast_daily_download_limit_reached = 0x7f1301f4;
        public static final int toast_empty_url = 0x7f1301f5;
        public static final int toast_enter_code = 0x7f1301f6;
        public static final int toast_error_adding_favorites = 0x7f1301f7;
        public static final int toast_invalid_code = 0x7f1301f8;
        public static final int toast_limit_reached = 0x7f1301f9;
        public static final int toast_no_images_to_download = 0x7f1301fa;
        public static final int toast_verification_restart = 0x7f1301fb;
        public static final int txt_title_settings = 0x7f13026f;
        public static final int url_description = 0x7f130270;
        public static final int vpn_detected = 0x7f130273;
        public static final int navigation_drawer_open = 0x7f1302a0;
        public static final int navigation_drawer_close = 0x7f1302a1;

        private string() {}
    }

    public static final class style {
        public static final int AppDarkTheme = 0x7f14000b;
        public static final int AppTheme = 0x7f14002d;
        public static final int BaseDarkTheme = 0x7f140142;
        public static final int BaseTheme = 0x7f140143;
        public static final int CustomCardViewStyle = 0x7f140147;
        public static final int Material3AlertDialogDark = 0x7f14014a;
        public static final int Material3AlertDialogDefault = 0x7f14014b;
        public static final int MaterialButtonStyle = 0x7f140160;
        public static final int MaterialButtonStyleBorder = 0x7f140161;
        public static final int ShapeAppearanceOverlay_Card_Custom_Corners = 0x7f1401ce;
        public static final int ShapeAppearance_Image_Rounded = 0x7f1401a2;
        public static final int SheetDialogDark = 0x7f1401e2;
        public static final int SheetDialogDarkRTL = 0x7f1401e3;
        public static final int SheetDialogLight = 0x7f1401e4;
        public static final int SheetDialogLightRTL = 0x7f1401e5;
        public static final int ToolBarDarkTheme = 0x7f140342;
        public static final int ToolBarTheme = 0x7f140343;
        public static final int ToolbarFontStyle = 0x7f140344;
        public static final int Widget_App_Button = 0x7f140345;
        public static final int Widget_App_Switch = 0x7f140346;
        public static final int ThemeOverlay_AppCompat_Dark = 0x7f140347;
        public static final int ThemeOverlay_AppCompat_Light = 0x7f140348;

        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 0x7f160003;

        private xml() {}
    }
}
