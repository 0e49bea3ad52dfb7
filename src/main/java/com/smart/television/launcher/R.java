package com.smart.television.launcher;

public final class R {
  private R() {}
  public static final class animator {
    private animator() {}

    public static int fade_in = 0x7f020003;
    public static int fade_out = 0x7f020004;
    public static int list_animator = 0x7f020020;
    public static int slide_down = 0x7f02003e;
    public static int slide_up = 0x7f02003f;
  }
  public static final class array {
    private array() {}

    public static int date_time_list = 0x7f030000;
    public static int date_time_value = 0x7f030001;
    public static int empty_array = 0x7f030002;
    public static int item_number_list = 0x7f030003;
    public static int item_number_value = 0x7f030004;
    public static int widget_type_list = 0x7f030005;
    public static int widget_type_value = 0x7f030006;
  }
  public static final class attr {
    private attr() {}

    public static int gnt_template_type = 0x7f04023f;
    public static int otp = 0x7f0403d3;
    public static int otp_number = 0x7f0403d4;
    public static int text_background_color = 0x7f040529;
  }
  public static final class bool {
    private bool() {}

    public static int is_tablet = 0x7f050006;
  }
  public static final class color {
    private color() {}

    public static int background_gradient_end = 0x7f06001f;
    public static int background_gradient_start = 0x7f060020;
    public static int bg_chip_lite = 0x7f060023;
    public static int bg_chip_text = 0x7f060024;
    public static int black = 0x7f060025;
    public static int default_background = 0x7f060041;
    public static int dot_active = 0x7f060359;
    public static int dot_inactive = 0x7f06035a;
    public static int fastlane_background = 0x7f060073;
    public static int gnt_ad_green = 0x7f060076;
    public static int gnt_bg = 0x7f060077;
    public static int gnt_black = 0x7f060078;
    public static int gnt_blue = 0x7f060079;
    public static int gnt_gray = 0x7f06007a;
    public static int gnt_green = 0x7f06007b;
    public static int gnt_outline = 0x7f06007c;
    public static int gnt_red = 0x7f06007d;
    public static int gnt_test_background_color = 0x7f06007e;
    public static int gnt_test_background_color_2 = 0x7f06007f;
    public static int gnt_text_primary = 0x7f060080;
    public static int gnt_text_secondary = 0x7f060081;
    public static int gnt_text_tertiary = 0x7f060082;
    public static int gnt_white = 0x7f060083;
    public static int ic_launcher_background = 0x7f060086;
    public static int light_blue_200 = 0x7f0600c1;
    public static int light_blue_50 = 0x7f0600c2;
    public static int light_blue_600 = 0x7f0600c3;
    public static int light_blue_900 = 0x7f0600c4;
    public static int purple_200 = 0x7f060340;
    public static int purple_500 = 0x7f060341;
    public static int purple_700 = 0x7f060342;
    public static int search_opaque = 0x7f060345;
    public static int selected_background = 0x7f06034a;
    public static int settings_background = 0x7f06034b;
    public static int t_background = 0x7f060352;
    public static int t_white = 0x7f060353;
    public static int teal_200 = 0x7f060354;
    public static int teal_700 = 0x7f060355;
    public static int white = 0x7f060358;
  }
  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 0x7f070051;
    public static int activity_vertical_margin = 0x7f070052;
    public static int banner = 0x7f070054;
    public static int book_thumb_height = 0x7f070055;
    public static int book_thumb_width = 0x7f070056;
    public static int border_width = 0x7f070057;
    public static int button_height = 0x7f07005a;
    public static int button_width = 0x7f07005b;
    public static int card_view_elevation = 0x7f07005c;
    public static int card_view_radius = 0x7f07005d;
    public static int check_box_size = 0x7f070061;
    public static int collapsing_toolbar = 0x7f070063;
    public static int gnt_ad_indicator_bar_height = 0x7f0700a1;
    public static int gnt_ad_indicator_bottom_margin = 0x7f0700a2;
    public static int gnt_ad_indicator_height = 0x7f0700a3;
    public static int gnt_ad_indicator_text_size = 0x7f0700a4;
    public static int gnt_ad_indicator_top_margin = 0x7f0700a5;
    public static int gnt_ad_indicator_width = 0x7f0700a6;
    public static int gnt_default_margin = 0x7f0700a7;
    public static int gnt_media_view_weight = 0x7f0700a8;
    public static int gnt_medium_cta_button_height = 0x7f0700a9;
    public static int gnt_medium_template_bottom_weight = 0x7f0700aa;
    public static int gnt_medium_template_top_weight = 0x7f0700ab;
    public static int gnt_no_margin = 0x7f0700ac;
    public static int gnt_no_size = 0x7f0700ad;
    public static int gnt_small_cta_button_height = 0x7f0700ae;
    public static int gnt_text_row_weight = 0x7f0700af;
    public static int gnt_text_size_large = 0x7f0700b0;
    public static int gnt_text_size_small = 0x7f0700b1;
    public static int large_date_size = 0x7f0700bc;
    public static int large_description_size = 0x7f0700bd;
    public static int large_other_size = 0x7f0700be;
    public static int large_subtitle_size = 0x7f0700bf;
    public static int large_title_size = 0x7f0700c0;
    public static int logo_height = 0x7f0701c4;
    public static int logo_width = 0x7f0701c5;
    public static int margin_default = 0x7f070330;
    public static int normal_date_size = 0x7f07041a;
    public static int normal_description_size = 0x7f07041b;
    public static int normal_other_size = 0x7f07041c;
    public static int normal_subtitle_size = 0x7f07041d;
    public static int normal_title_size = 0x7f07041e;
    public static int otp_size = 0x7f07042e;
    public static int progress_bar_size = 0x7f070439;
    public static int rippleRadius = 0x7f07043a;
    public static int rippleStrokeWidth = 0x7f07043b;
    public static int small_date_size = 0x7f07043d;
    public static int small_description_size = 0x7f07043e;
    public static int small_other_size = 0x7f07043f;
    public static int small_subtitle_size = 0x7f070440;
    public static int small_title_size = 0x7f070441;
    public static int splash_bottom_margin = 0x7f070442;
    public static int thumbnail_0 = 0x7f070447;
    public static int thumbnail_1 = 0x7f070448;
    public static int thumbnail_2 = 0x7f070449;
  }
  public static final class drawable {
    private drawable() {}

    public static int ad_mark = 0x7f080077;
    public static int banner_map_location = 0x7f08007c;
    public static int bg_ad_btn_common = 0x7f08007d;
    public static int btn_ripple_effect = 0x7f080086;
    public static int clock_00_face = 0x7f080087;
    public static int clock_00_long = 0x7f080088;
    public static int clock_00_second = 0x7f080089;
    public static int clock_00_short = 0x7f08008a;
    public static int gnt_outline_shape = 0x7f0800a3;
    public static int gnt_rounded_corners_shape = 0x7f0800a4;
    public static int ic_action_about = 0x7f0800a7;
    public static int ic_action_addon = 0x7f0800a8;
    public static int ic_action_adjust = 0x7f0800a9;
    public static int ic_action_admob = 0x7f0800aa;
    public static int ic_action_bluetooth = 0x7f0800ab;
    public static int ic_action_card_ratio = 0x7f0800ac;
    public static int ic_action_close = 0x7f0800ad;
    public static int ic_action_error = 0x7f0800ae;
    public static int ic_action_helpdesk = 0x7f0800af;
    public static int ic_action_hidden = 0x7f0800b0;
    public static int ic_action_input_method = 0x7f0800b1;
    public static int ic_action_inputs = 0x7f0800b2;
    public static int ic_action_locked = 0x7f0800b3;
    public static int ic_action_network = 0x7f0800b4;
    public static int ic_action_notification = 0x7f0800b5;
    public static int ic_action_preference = 0x7f0800b6;
    public static int ic_action_recent_apps = 0x7f0800b7;
    public static int ic_action_reload = 0x7f0800b8;
    public static int ic_action_remove = 0x7f0800b9;
    public static int ic_action_reset_home = 0x7f0800ba;
    public static int ic_action_search_view = 0x7f0800bb;
    public static int ic_action_settings = 0x7f0800bc;
    public static int ic_action_wallpaper = 0x7f0800bd;
    public static int ic_action_widgets = 0x7f0800be;
    public static int ic_channel_details_foreground = 0x7f0800c1;
    public static int ic_channel_favorite_foreground = 0x7f0800c2;
    public static int ic_channel_hidden_foreground = 0x7f0800c3;
    public static int ic_channel_playstore_foreground = 0x7f0800c4;
    public static int ic_channel_uninstall_foreground = 0x7f0800c5;
    public static int ic_checkbox_circle = 0x7f0800c6;
    public static int ic_icon_computer = 0x7f0800c9;
    public static int ic_icon_connected = 0x7f0800ca;
    public static int ic_icon_gaming = 0x7f0800cb;
    public static int ic_icon_headset = 0x7f0800cc;
    public static int ic_icon_health = 0x7f0800cd;
    public static int ic_icon_miscellaneous = 0x7f0800ce;
    public static int ic_icon_mobile = 0x7f0800cf;
    public static int ic_icon_network = 0x7f0800d0;
    public static int ic_icon_other = 0x7f0800d1;
    public static int ic_icon_printer = 0x7f0800d2;
    public static int ic_icon_remote = 0x7f0800d3;
    public static int ic_icon_telivision = 0x7f0800d4;
    public static int ic_icon_wearable = 0x7f0800d5;
    public static int icon_error = 0x7f0800df;
    public static int indicator_dot = 0x7f080163;
    public static int my_button_bg = 0x7f08014c;
    public static int ring = 0x7f08015b;
    public static int ring_border = 0x7f08015c;
    public static int selector = 0x7f08015d;
    public static int wallpaper = 0x7f080161;
  }
  public static final class id {
    private id() {}

    public static int action_add_widget = 0x7f0a0037;
    public static int action_config_widget = 0x7f0a003f;
    public static int action_preference_about_app = 0x7f0a004c;
    public static int action_preference_bluetooth = 0x7f0a004d;
    public static int action_preference_helpdesk = 0x7f0a004e;
    public static int action_preference_widgets = 0x7f0a004f;
    public static int action_remove_widget = 0x7f0a0050;
    public static int ad_container_locked = 0x7f0a0055;
    public static int ad_container_search = 0x7f0a0056;
    public static int ad_container_walls = 0x7f0a0057;
    public static int ad_notification_view = 0x7f0a0058;
    public static int ad_view_banner = 0x7f0a0059;
    public static int ad_view_container = 0x7f0a005a;
    public static int admob_container = 0x7f0a005e;
    public static int android_custom_gridview_layout = 0x7f0a0063;
    public static int app_background = 0x7f0a0067;
    public static int app_icon = 0x7f0a0068;
    public static int background = 0x7f0a0070;
    public static int body = 0x7f0a007c;
    public static int btn_forget_pass = 0x7f0a008e;
    public static int btn_pass_later = 0x7f0a008f;
    public static int btn_pass_submit = 0x7f0a0090;
    public static int btn_reload = 0x7f0a0091;
    public static int btn_submit = 0x7f0a02e0;
    public static int btn_try_again = 0x7f0a0092;
    public static int btn_upload = 0x7f0a0093;
    public static int cardView = 0x7f0a0099;
    public static int card_later = 0x7f0a009a;
    public static int card_submit = 0x7f0a009b;
    public static int card_wall = 0x7f0a009c;
    public static int chipALL = 0x7f0a00a6;
    public static int chipGroup = 0x7f0a00a7;
    public static int clock_analog = 0x7f0a00ad;
    public static int clock_digital = 0x7f0a00ae;
    public static int close = 0x7f0a02e1;
    public static int content = 0x7f0a00b6;
    public static int coordinator = 0x7f0a00c2;
    public static int cta = 0x7f0a00c6;
    public static int design_bottom_sheet = 0x7f0a00d6;
    public static int done_button = 0x7f0a02e2;
    public static int done_card = 0x7f0a02e3;
    public static int dots_layout = 0x7f0a02e4;
    public static int edit_pass_hint = 0x7f0a00f9;
    public static int edit_pass_mail = 0x7f0a00fa;
    public static int edit_pass_word = 0x7f0a00fb;
    public static int edit_search = 0x7f0a00fd;
    public static int email = 0x7f0a02e5;
    public static int empty_text_view = 0x7f0a0100;
    public static int empty_view = 0x7f0a0101;
    public static int face = 0x7f0a010d;
    public static int gridView = 0x7f0a0126;
    public static int headline = 0x7f0a0144;
    public static int hour_hand = 0x7f0a0149;
    public static int icon = 0x7f0a014b;
    public static int imageView = 0x7f0a0153;
    public static int img_btn_inputs = 0x7f0a0154;
    public static int img_btn_search = 0x7f0a0155;
    public static int img_btn_settings = 0x7f0a0156;
    public static int img_icon = 0x7f0a0157;
    public static int img_wall = 0x7f0a0158;
    public static int layout = 0x7f0a0169;
    public static int layout_clocks = 0x7f0a016a;
    public static int layout_details = 0x7f0a016b;
    public static int layout_favorite = 0x7f0a016c;
    public static int layout_hidden = 0x7f0a016d;
    public static int layout_play_store = 0x7f0a016e;
    public static int layout_widget = 0x7f0a02e6;
    public static int media_view = 0x7f0a01c5;
    public static int message = 0x7f0a01c6;
    public static int middle = 0x7f0a01c7;
    public static int minute_hand = 0x7f0a01c9;
    public static int myText = 0x7f0a02e7;
    public static int name = 0x7f0a02e8;
    public static int native_ad_view = 0x7f0a01ea;
    public static int nav_host_fragment = 0x7f0a01ec;
    public static int navigation = 0x7f0a01ee;
    public static int next_button = 0x7f0a02e9;
    public static int next_card = 0x7f0a02ea;
    public static int preference_about_app = 0x7f0a021b;
    public static int preference_bluetooth = 0x7f0a021c;
    public static int preference_helpdesk = 0x7f0a021d;
    public static int preference_settings = 0x7f0a021e;
    public static int preference_widgets = 0x7f0a021f;
    public static int primary = 0x7f0a0221;
    public static int rating_bar = 0x7f0a0225;
    public static int recycler_view = 0x7f0a0228;
    public static int recycler_view_default = 0x7f0a0229;
    public static int recycler_view_gallery = 0x7f0a022a;
    public static int root = 0x7f0a02eb;
    public static int root_view = 0x7f0a0231;
    public static int row_two = 0x7f0a0237;
    public static int second_hand = 0x7f0a025d;
    public static int secondary = 0x7f0a025e;
    public static int spinner_subject = 0x7f0a02ec;
    public static int textView = 0x7f0a02a3;
    public static int text_view_default = 0x7f0a02a7;
    public static int text_view_gallery = 0x7f0a02a8;
    public static int thumb = 0x7f0a02af;
    public static int tv_app_name = 0x7f0a02c7;
    public static int tv_date = 0x7f0a02c8;
    public static int txt_empty = 0x7f0a02c9;
    public static int txt_heading = 0x7f0a02ca;
    public static int txt_label = 0x7f0a02cb;
    public static int txt_pass_hint = 0x7f0a02cc;
    public static int txt_wall = 0x7f0a02cd;
    public static int view_pager = 0x7f0a02d6;
    public static int welcome_fragment = 0x7f0a02dd;
    public static int widget_container = 0x7f0a02df;
  }
  public static final class integer {
    private integer() {}

    public static int recycler_view_columns = 0x7f0b0064;
  }
  public static final class layout {
    private layout() {}

    public static int a_feedback = 0x7f0d00f2;
    public static int a_welcome = 0x7f0d00f3;
    public static int activity_launcher = 0x7f0d001c;
    public static int activity_locked = 0x7f0d001d;
    public static int activity_search = 0x7f0d001e;
    public static int activity_settings = 0x7f0d001f;
    public static int activity_wallpaper = 0x7f0d0020;
    public static int analog_clock = 0x7f0d0022;
    public static int analog_clock_layout = 0x7f0d00f4;
    public static int bottom_sheet_dialog = 0x7f0d0023;
    public static int bottom_sheet_forget = 0x7f0d0024;
    public static int bottom_sheet_inputs = 0x7f0d0025;
    public static int bottom_sheet_locked = 0x7f0d0026;
    public static int bottom_sheet_password = 0x7f0d0027;
    public static int bottom_sheet_picker = 0x7f0d0028;
    public static int content_launcher = 0x7f0d002b;
    public static int dialog_custom = 0x7f0d003c;
    public static int digital_clock_layout = 0x7f0d00f5;
    public static int fragment_application = 0x7f0d003e;
    public static int fragment_banner_ad = 0x7f0d003f;
    public static int fragment_sponsor = 0x7f0d0040;
    public static int fragment_widgets = 0x7f0d0041;
    public static int gnt_medium_template_view = 0x7f0d0042;
    public static int gnt_small_template_view = 0x7f0d0043;
    public static int item_apps_child = 0x7f0d0045;
    public static int item_apps_head = 0x7f0d0046;
    public static int item_input_list = 0x7f0d0047;
    public static int item_picker_view = 0x7f0d0048;
    public static int item_search_list = 0x7f0d0049;
    public static int item_spinner = 0x7f0d004a;
    public static int item_wall_paper = 0x7f0d004b;
    public static int layout_otpview = 0x7f0d004c;
    public static int spinner_item = 0x7f0d00f6;
    public static int welcome_screen_0 = 0x7f0d00ed;
    public static int welcome_screen_1 = 0x7f0d00ee;
    public static int welcome_screen_2 = 0x7f0d00ef;
    public static int welcome_screen_3 = 0x7f0d00f0;
    public static int welcome_screen_4 = 0x7f0d00f1;
  }
  public static final class menu {
    private menu() {}

    public static int popup_menu = 0x7f0f0000;
  }
  public static final class mipmap {
    private mipmap() {}

    public static int ic_channel_details = 0x7f100000;
    public static int ic_channel_favorite = 0x7f100001;
    public static int ic_channel_hidden = 0x7f100002;
    public static int ic_channel_playstore = 0x7f100003;
    public static int ic_channel_uninstall = 0x7f100004;
    public static int ic_launcher = 0x7f100005;
    public static int ic_launcher_foreground = 0x7f100006;
    public static int ic_launcher_round = 0x7f100007;
    public static int ic_smart_banner = 0x7f100008;
  }
  public static final class navigation {
    private navigation() {}

    public static int navigation = 0x7f110000;
  }
  public static final class string {
    private string() {}

    public static int app_name = 0x7f14001c;
    public static int banner_ad_key = 0x7f14001e;
    public static int bluetooth_not_available_message = 0x7f14001f;
    public static int bluetooth_not_available_title = 0x7f140020;
    public static int browse_title = 0x7f140027;
    public static int buy_1 = 0x7f140028;
    public static int buy_2 = 0x7f140029;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f14002e;
    public static int date_format = 0x7f140043;
    public static int default_web_client_id = 0x7f140044;
    public static int device_already_paired = 0x7f140046;
    public static int device_discovery_started = 0x7f140047;
    public static int device_discovery_stopped = 0x7f140048;
    public static int device_pairing_success = 0x7f140049;
    public static int dismiss_error = 0x7f14004a;
    public static int empty_list_message = 0x7f14004b;
    public static int enabling_bluetooth = 0x7f14004c;
    public static int error_fragment = 0x7f14004e;
    public static int error_fragment_message = 0x7f14004f;
    public static int gcm_defaultSenderId = 0x7f140058;
    public static int google_api_key = 0x7f140059;
    public static int google_app_id = 0x7f14005a;
    public static int google_crash_reporting_api_key = 0x7f14005b;
    public static int google_storage_bucket = 0x7f14005c;
    public static int grid_view = 0x7f14005d;
    public static int hello_blank_fragment = 0x7f14005e;
    public static int interstitial_ad_key = 0x7f140061;
    public static int movie = 0x7f1400ae;
    public static int personal_settings = 0x7f140103;
    public static int project_id = 0x7f140105;
    public static int related_movies = 0x7f140106;
    public static int rent_1 = 0x7f140107;
    public static int rent_2 = 0x7f140108;
    public static int time_format = 0x7f140118;
    public static int watch_trailer_1 = 0x7f14011b;
    public static int watch_trailer_2 = 0x7f14011c;
    public static int widget_name = 0x7f14011e;
  }
  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f150009;
    public static int SettingsTheme = 0x7f150181;
  }
  public static final class styleable {
    private styleable() {}

    public static int[] OtpView = { 0x01010098, 0x01010220, 0x7f0403d3, 0x7f0403d4, 0x7f040529 };
    public static int OtpView_android_inputType = 1;
    public static int OtpView_android_textColor = 0;
    public static int OtpView_otp = 2;
    public static int OtpView_otp_number = 3;
    public static int OtpView_text_background_color = 4;
    public static int[] TemplateView = { 0x7f04023f };
    public static int TemplateView_gnt_template_type = 0;
  }
  public static final class xml {
    private xml() {}

    public static int analog_clock_info = 0x7f180009;
    public static int digital_clock_info = 0x7f18000a;
    public static int network_security_config = 0x7f180002;
    public static int pre_about_app = 0x7f180003;
    public static int pre_bluetooth = 0x7f180004;
    public static int pre_helpdesk = 0x7f180005;
    public static int pre_settings = 0x7f180006;
    public static int pre_widgets = 0x7f180007;
    public static int provider_paths = 0x7f180008;
  }
}
