package com.mivorio.dev540689.app524253;

public final class R {

    public static final class anim {
        public static int frometope = 2130771999;

        private anim() {
        }
    }

    public static final class attr {
        public static int native_type = 2130969583;

        private attr() {
        }
    }

    public static final class color {
        public static int accent_gold = 2131099673;
        public static int background = 2131099708;
        public static int background_text_with = 2131099713;
        public static int baht = 2131099714;
        public static int black = 2131099715;
        public static int card_outline_blue = 2131099730;
        public static int card_ripple_blue = 2131099731;
        public static int card_shadow_blue = 2131099732;
        public static int color_Dua = 2131099737;
        public static int color_list_offline = 2131099738;
        public static int color_list_online = 2131099739;
        public static int color_native_button = 2131099740;
        public static int color_online = 2131099741;
        public static int color_title_Dua = 2131099742;
        public static int color_title_web = 2131099743;
        public static int color_web = 2131099744;
        public static int ghali = 2131099802;
        public static int muted_gray = 2131100630;
        public static int neutral_light = 2131100631;
        public static int outline_blue_translucent = 2131100635;
        public static int outline_white_translucent = 2131100636;
        public static int overlay_black_26 = 2131100637;
        public static int primary_blue = 2131100638;
        public static int reference_list_favorite_active = 2131100647;
        public static int semiTransparentColor = 2131100654;
        public static int sleep_preset_text = 2131100655;
        public static int status_bar_fallback = 2131100656;
        public static int status_bar_tint = 2131100657;
        public static int surface_blue = 2131100658;
        public static int track_lock_background = 2131100667;
        public static int white = 2131100668;

        private color() {
        }
    }

    public static final class dimen {
        public static int corner_radius = 2131165982;
        public static int native_footer_text_gap = 2131166899;
        public static int native_icon_radius = 2131166900;
        public static int native_icon_size = 2131166901;
        public static int native_label_padding_horizontal = 2131166902;
        public static int native_label_padding_vertical = 2131166903;
        public static int native_media_radius = 2131166904;
        public static int native_media_size = 2131166905;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg = 2131230986;
        public static int bg_ad_shimmer_banner_card = 2131230987;
        public static int bg_ad_shimmer_block = 2131230988;
        public static int bg_ad_shimmer_block_round = 2131230989;
        public static int bg_ad_shimmer_button = 2131230990;
        public static int bg_ad_shimmer_media = 2131230991;
        public static int bg_ad_shimmer_native_card = 2131230992;
        public static int bg_audio_item_card = 2131230993;
        public static int bg_audio_item_card_active = 2131230994;
        public static int bg_audio_item_card_normal = 2131230995;
        public static int bg_audio_item_meta = 2131230996;
        public static int bg_audio_item_remove = 2131230997;
        public static int bg_favorite_tab_idle = 2131230998;
        public static int bg_favorite_tab_selected = 2131230999;
        public static int bg_favorite_tabs = 2131231000;
        public static int bg_home_language = 2131231001;
        public static int bg_language_choice_card = 2131231002;
        public static int bg_language_globe_halo = 2131231003;
        public static int bg_language_secondary = 2131231004;
        public static int bg_language_sheet = 2131231005;
        public static int bg_menu_accent = 2131231006;
        public static int bg_menu_icon = 2131231007;
        public static int bg_menu_item = 2131231008;
        public static int bg_menu_surface = 2131231009;
        public static int bg_native_icon = 2131231010;
        public static int bg_native_media = 2131231011;
        public static int bg_notification_count_badge = 2131231012;
        public static int bg_notification_emblem = 2131231013;
        public static int bg_notification_label = 2131231014;
        public static int bg_notification_play = 2131231015;
        public static int bg_notification_player_icon = 2131231016;
        public static int bg_notification_preview = 2131231017;
        public static int bg_notification_seek_thumb = 2131231018;
        public static int bg_notification_seek_track = 2131231019;
        public static int bg_promoted_app_icon = 2131231020;
        public static int bg_promoted_app_install = 2131231021;
        public static int bg_reference_favorite_action = 2131231022;
        public static int bg_sleep_header_icon = 2131231023;
        public static int bg_sleep_preset = 2131231024;
        public static int bg_sleep_primary_action = 2131231025;
        public static int bg_sleep_secondary_button = 2131231026;
        public static int bg_sleep_seek_thumb = 2131231027;
        public static int bg_sleep_seek_track = 2131231028;
        public static int bg_sleep_slider_panel = 2131231029;
        public static int bg_sleep_time_card = 2131231030;
        public static int bg_update_card = 2131231031;
        public static int bg_update_close = 2131231032;
        public static int bg_update_handle = 2131231033;
        public static int bk1 = 2131231034;
        public static int bouton_apss = 2131231035;
        public static int btn_home7 = 2131231040;
        public static int btn_item = 2131231041;
        public static int btn_palyer = 2131231042;
        public static int contact = 2131231066;
        public static int costume_native_bg = 2131231067;
        public static int dua_icon = 2131231073;
        public static int home_arrow_background = 2131231076;
        public static int ic_ablution = 2131231077;
        public static int ic_abuse = 2131231078;
        public static int ic_after_prayer = 2131231079;
        public static int ic_against_shirk_satan_evil = 2131231080;
        public static int ic_alarm_off = 2131231081;
        public static int ic_alarm_on = 2131231082;
        public static int ic_all_time = 2131231083;
        public static int ic_allahs_mercy_rahmath = 2131231084;
        public static int ic_back = 2131231086;
        public static int ic_children = 2131231093;
        public static int ic_close = 2131231096;
        public static int ic_deceased = 2131231097;
        public static int ic_decision = 2131231098;
        public static int ic_download = 2131231099;
        public static int ic_download_done = 2131231100;
        public static int ic_eating = 2131231101;
        public static int ic_favorite = 2131231104;
        public static int ic_favorite_border = 2131231105;
        public static int ic_favorite_offline = 2131231106;
        public static int ic_favorite_online = 2131231107;
        public static int ic_finance_wealth = 2131231108;
        public static int ic_forgiveness = 2131231109;
        public static int ic_garment = 2131231110;
        public static int ic_guidance = 2131231111;
        public static int ic_hajj_umrah = 2131231112;
        public static int ic_home = 2131231113;
        public static int ic_home_chevron = 2131231114;
        public static int ic_iman_ihsan = 2131231115;
        public static int ic_judgement = 2131231116;
        public static int ic_knowledge = 2131231118;
        public static int ic_language_ar = 2131231119;
        public static int ic_language_choice_check = 2131231120;
        public static int ic_language_en = 2131231121;
        public static int ic_language_globe = 2131231122;
        public static int ic_lock = 2131231123;
        public static int ic_loss = 2131231124;
        public static int ic_menu_chevron = 2131231128;
        public static int ic_more = 2131231129;
        public static int ic_morning_evening = 2131231130;
        public static int ic_mosque = 2131231131;
        public static int ic_music = 2131231137;
        public static int ic_music_note = 2131231138;
        public static int ic_next_grey = 2131231139;
        public static int ic_no_wifi = 2131231140;
        public static int ic_notification_player = 2131231141;
        public static int ic_pause_white = 2131231142;
        public static int ic_people = 2131231143;
        public static int ic_play_arrow_white = 2131231144;
        public static int ic_prayer = 2131231145;
        public static int ic_previous_grey = 2131231146;
        public static int ic_privacy = 2131231147;
        public static int ic_protection = 2131231148;
        public static int ic_quran_duas = 2131231149;
        public static int ic_rain = 2131231150;
        public static int ic_ramadan = 2131231151;
        public static int ic_refresh = 2131231152;
        public static int ic_rizq = 2131231153;
        public static int ic_sick_people = 2131231155;
        public static int ic_sleep_time = 2131231156;
        public static int ic_sleeping = 2131231157;
        public static int ic_sorrow = 2131231158;
        public static int ic_thanking_praising_allah = 2131231159;
        public static int ic_time = 2131231160;
        public static int ic_toilet = 2131231161;
        public static int ic_trash = 2131231162;
        public static int ic_travel = 2131231163;
        public static int ic_trust = 2131231164;
        public static int ic_web = 2131231165;
        public static int ico_about = 2131231166;
        public static int ico_home = 2131231167;
        public static int ico_menu = 2131231168;
        public static int ico_open = 2131231169;
        public static int ico_rate = 2131231170;
        public static int ico_share = 2131231171;
        public static int image = 2131231172;
        public static int logo3 = 2131231173;
        public static int magrond = 2131231186;
        public static int progress_player = 2131231250;
        public static int repeat = 2131231251;
        public static int repeat_off = 2131231252;
        public static int shuffle = 2131231253;
        public static int shuffle_off = 2131231254;
        public static int sp_ad = 2131231255;
        public static int sp_ad_native = 2131231256;
        public static int sp_bar = 2131231257;
        public static int sp_tab_active = 2131231258;
        public static int splash = 2131231259;

        private drawable() {
        }
    }

    public static final class font {
        public static int custom_font = 2131296256;
        public static int somar = 2131296258;

        private font() {
        }
    }

    public static final class id {
        public static int ActRecyclerView = 2131361793;
        public static int ActRecyclerView1 = 2131361794;
        public static int BgMag = 2131361797;
        public static int Favourite = 2131361800;
        public static int Settings = 2131361808;
        public static int aboutSettings = 2131361811;
        public static int accept = 2131361814;
        public static int acceptPermission = 2131361815;
        public static int accepts = 2131361816;
        public static int action_dua_favorites = 2131361864;
        public static int action_open_privacy_policy = 2131361871;
        public static int action_refresh_webview = 2131361872;
        public static int action_share = 2131361873;
        public static int activityLayout = 2131361876;
        public static int adReserve = 2131361878;
        public static int adView = 2131361879;
        public static int ad_choices_container = 2131361880;
        public static int ad_unit = 2131361884;
        public static int all_controller = 2131361936;
        public static int appDetails = 2131361942;
        public static int appIconFrame = 2131361943;
        public static int app_download = 2131361944;
        public static int app_name = 2131361945;
        public static int apps = 2131361966;
        public static int background = 2131361979;
        public static int body = 2131361991;
        public static int bodyBanner = 2131361992;
        public static int bodyNative = 2131361993;
        public static int btnNoConnection = 2131362005;
        public static int btn_cancel = 2131362006;
        public static int btn_cancel_timer = 2131362007;
        public static int btn_cancel_wifi = 2131362008;
        public static int btn_ex = 2131362009;
        public static int btn_exit = 2131362010;
        public static int btn_rate = 2131362011;
        public static int btn_set_timer = 2131362012;
        public static int btn_stop_timer = 2131362013;
        public static int btncancel = 2131362014;
        public static int button_list = 2131362016;
        public static int button_qorae = 2131362017;
        public static int cancel = 2131362020;
        public static int changeLanguage = 2131362032;
        public static int cont = 2131362046;
        public static int control = 2131362052;
        public static int cta = 2131362057;
        public static int delete_subtitle = 2131362068;
        public static int delete_title = 2131362069;
        public static int dialog_card_view = 2131362079;
        public static int dialog_card_view_about = 2131362080;
        public static int dialog_card_view_delete = 2131362081;
        public static int dialog_card_view_menu = 2131362082;
        public static int dialog_card_view_timer = 2131362083;
        public static int dialog_card_view_wifi = 2131362084;
        public static int downloadAction = 2131362093;
        public static int downloadStatus = 2131362094;
        public static int downloadsEmpty = 2131362095;
        public static int downloadsList = 2131362096;
        public static int duaArrow = 2131362106;
        public static int duaCard = 2131362107;
        public static int duaCategoryBadge = 2131362108;
        public static int duaDetails = 2131362109;
        public static int duaNumberBadge = 2131362110;
        public static int empty = 2131362121;
        public static int empty1 = 2131362122;
        public static int failed = 2131362142;
        public static int fan_native_ad_container = 2131362143;
        public static int favoriteAction = 2131362144;
        public static int favoriteLoadingIndicator = 2131362145;
        public static int home = 2131362183;
        public static int homeLanguage = 2131362185;
        public static int homeLanguageControl = 2131362186;
        public static int homeLanguageName = 2131362187;
        public static int icon = 2131362191;
        public static int icon_ad = 2131362192;
        public static int icon_player_pause = 2131362195;
        public static int imageView_heart = 2131362201;
        public static int imageView_heart1 = 2131362202;
        public static int install = 2131362208;
        public static int ivCategory = 2131362216;
        public static int ivFavorite = 2131362217;
        public static int ivImage = 2131362218;
        public static int ivImageResource = 2131362219;
        public static int koko = 2131362222;
        public static int languageApply = 2131362224;
        public static int languageArabic = 2131362225;
        public static int languageCancel = 2131362226;
        public static int languageChoiceArabic = 2131362227;
        public static int languageChoiceArabicCheck = 2131362228;
        public static int languageChoiceChangeLater = 2131362229;
        public static int languageChoiceContinue = 2131362230;
        public static int languageChoiceDescription = 2131362231;
        public static int languageChoiceEnglish = 2131362232;
        public static int languageChoiceEnglishCheck = 2131362233;
        public static int languageChoiceKicker = 2131362234;
        public static int languageChoiceRoot = 2131362235;
        public static int languageChoiceTitle = 2131362236;
        public static int languageEnglish = 2131362237;
        public static int languageOptions = 2131362238;
        public static int linearClick = 2131362248;
        public static int list = 2131362249;
        public static int list1 = 2131362250;
        public static int listLoadingIndicator = 2131362251;
        public static int list_text1 = 2131362255;
        public static int llInfo = 2131362256;
        public static int loadingProgress = 2131362257;
        public static int lottieExternal = 2131362258;
        public static int lyt_dialog_about = 2131362260;
        public static int lyt_dialog_delete = 2131362261;
        public static int lyt_dialog_exit = 2131362262;
        public static int lyt_dialog_menu = 2131362263;
        public static int lyt_dialog_timer = 2131362264;
        public static int lyt_dialog_wifi = 2131362265;
        public static int lyt_panel_dialog_menu = 2131362266;
        public static int lyt_panel_view = 2131362267;
        public static int lyt_panel_view_about = 2131362268;
        public static int lyt_panel_view_delete = 2131362269;
        public static int lyt_panel_view_menu = 2131362270;
        public static int lyt_panel_view_timer = 2131362271;
        public static int lyt_panel_view_wifi = 2131362272;
        public static int lyt_seekbar_timer = 2131362273;
        public static int main = 2131362275;
        public static int mainList = 2131362276;
        public static int mainPly = 2131362277;
        public static int main_fav = 2131362278;
        public static int max_native_advertiser = 2131362304;
        public static int max_native_body = 2131362305;
        public static int max_native_cta = 2131362306;
        public static int max_native_icon = 2131362307;
        public static int max_native_media = 2131362308;
        public static int max_native_options = 2131362309;
        public static int max_native_title = 2131362310;
        public static int media_view = 2131362313;
        public static int menu_toolbar = 2131362314;
        public static int mg3 = 2131362316;
        public static int mg4 = 2131362317;
        public static int myWebView = 2131362353;
        public static int native_ad_body = 2131362354;
        public static int native_ad_call_to_action = 2131362355;
        public static int native_ad_choices_space = 2131362356;
        public static int native_ad_icon = 2131362357;
        public static int native_ad_layout = 2131362358;
        public static int native_ad_media = 2131362359;
        public static int native_ad_sponsored_label = 2131362360;
        public static int native_ad_title = 2131362361;
        public static int native_ad_view = 2131362362;
        public static int native_view = 2131362368;
        public static int next = 2131362382;
        public static int noConnectionLogo = 2131362383;
        public static int notificationScroll = 2131362389;
        public static int play = 2131362432;
        public static int playlist_count_chip = 2131362433;
        public static int previous = 2131362438;
        public static int pri = 2131362439;
        public static int primary = 2131362440;
        public static int privacy = 2131362441;
        public static int progressBar = 2131362442;
        public static int progress_bar = 2131362443;
        public static int ra = 2131362446;
        public static int random = 2131362449;
        public static int reconnect = 2131362451;
        public static int recyclerView = 2131362453;
        public static int recyclerview_fav = 2131362454;
        public static int recyclerview_fav1 = 2131362455;
        public static int refresh = 2131362456;
        public static int relativeLayout = 2131362457;
        public static int repeat_btn = 2131362458;
        public static int rvDuaCategory = 2131362476;
        public static int rvFavoriteDua = 2131362477;
        public static int secondary = 2131362498;
        public static int seek_bar_timer = 2131362499;
        public static int seekbar = 2131362500;
        public static int sha = 2131362504;
        public static int shimmerBanner = 2131362507;
        public static int shimmerNative = 2131362508;
        public static int skipPermission = 2131362517;
        public static int sleep = 2131362519;
        public static int sleep_preset_120 = 2131362520;
        public static int sleep_preset_15 = 2131362521;
        public static int sleep_preset_30 = 2131362522;
        public static int sleep_preset_60 = 2131362523;
        public static int sleep_selected_label = 2131362524;
        public static int sleep_time_card = 2131362525;
        public static int sleep_timer_header_icon = 2131362526;
        public static int sleep_timer_presets = 2131362527;
        public static int sleep_timer_summary = 2131362528;
        public static int swipeRefreshLayout = 2131362564;
        public static int textView6 = 2131362587;
        public static int timeCounter = 2131362599;
        public static int timeTotal = 2131362600;
        public static int timer_dialog_icon = 2131362601;
        public static int timer_dialog_subtitle = 2131362602;
        public static int toolbar = 2131362607;
        public static int toolbar_title = 2131362608;
        public static int topicArrow = 2131362613;
        public static int topicBadge = 2131362614;
        public static int topicCard = 2131362615;
        public static int trackActions = 2131362617;
        public static int trackDetails = 2131362618;
        public static int trackFavourite = 2131362619;
        public static int trackLocked = 2131362620;
        public static int trackLockedSubtitle = 2131362621;
        public static int trackMeta = 2131362622;
        public static int trackNumberBadge = 2131362623;
        public static int trackPlay = 2131362624;
        public static int trackTitle = 2131362625;
        public static int trackTitle1 = 2131362626;
        public static int trackTitle2 = 2131362627;
        public static int trackTitle3 = 2131362628;
        public static int trackTitle4 = 2131362629;
        public static int trackTitle5 = 2131362630;
        public static int trackType = 2131362631;
        public static int trackVerseLabel = 2131362632;
        public static int trash = 2131362643;
        public static int tt1 = 2131362645;
        public static int tt2 = 2131362646;
        public static int tvCategory = 2131362647;
        public static int tvCategoryMeta = 2131362648;
        public static int tvDescription = 2131362649;
        public static int tvDescription1 = 2131362650;
        public static int tvDua = 2131362651;
        public static int tvDuaNumber = 2131362652;
        public static int tvReference = 2131362653;
        public static int tvTopicName = 2131362654;
        public static int tvTopicPreview = 2131362655;
        public static int txtConnectionSubtitle = 2131362656;
        public static int txtNoConnection = 2131362657;
        public static int txt_app_version = 2131362658;
        public static int txt_minutes = 2131362659;
        public static int unlockCancelButton = 2131362663;
        public static int unlockTrackName = 2131362664;
        public static int unlockWatchButton = 2131362665;
        public static int updateSheetAction = 2131362667;
        public static int updateSheetClose = 2131362668;
        public static int updateSheetMessage = 2131362669;
        public static int updateSheetTitle = 2131362670;
        public static int website = 2131362683;
        public static int wifi_dialog_icon = 2131362687;
        public static int wifi_dialog_subtitle = 2131362688;
        public static int wifi_dialog_title = 2131362689;
        public static int yes = 2131362698;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_apps = 2131558428;
        public static int activity_audio_list = 2131558429;
        public static int activity_downloads = 2131558430;
        public static int activity_dua = 2131558431;
        public static int activity_dua_favorite = 2131558432;
        public static int activity_favorites = 2131558433;
        public static int activity_home = 2131558434;
        public static int activity_language_choice = 2131558435;
        public static int activity_online_sections = 2131558436;
        public static int activity_player = 2131558437;
        public static int activity_splash = 2131558438;
        public static int activity_web = 2131558439;
        public static int ads_banner = 2131558441;
        public static int ads_native = 2131558442;
        public static int bottom_sheet_about = 2131558456;
        public static int bottom_sheet_audio_connection = 2131558457;
        public static int bottom_sheet_delete_confirmation = 2131558458;
        public static int bottom_sheet_exit_confirmation = 2131558459;
        public static int bottom_sheet_language = 2131558460;
        public static int bottom_sheet_notification = 2131558461;
        public static int bottom_sheet_sleep_timer = 2131558462;
        public static int bottom_sheet_unlock_track = 2131558463;
        public static int bottom_sheet_update = 2131558464;
        public static int dialog_ad = 2131558484;
        public static int dialog_menu = 2131558485;
        public static int dialog_privacy = 2131558486;
        public static int gnt_admob_medium_template_view = 2131558488;
        public static int gnt_admob_radio_template_view = 2131558489;
        public static int gnt_fan_sm_template_view = 2131558490;
        public static int item_audio_track = 2131558493;
        public static int item_dua = 2131558494;
        public static int item_dua_category = 2131558495;
        public static int item_dua_topic_preview = 2131558496;
        public static int item_home_card = 2131558497;
        public static int item_promoted_app = 2131558498;
        public static int item_saved_track = 2131558499;
        public static int list_loading_indicator = 2131558500;
        public static int max_native_ad = 2131558523;
        public static int toolbar = 2131558595;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_dua = 2131689474;
        public static int menu_privacy = 2131689475;
        public static int menu_share = 2131689476;
        public static int menu_webview = 2131689477;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int empty = 2131886083;
        public static int privacy = 2131886085;
        public static int soon = 2131886086;

        private raw() {
        }
    }

    public static final class string {
        public static int Exit_No = 2131951616;
        public static int Exit_Yes = 2131951617;
        public static int Name_ChyAKH = 2131951618;
        public static int about_close = 2131951646;
        public static int ad_privacy_choices = 2131951647;
        public static int add_favourite = 2131951648;
        public static int add_favourite_to = 2131951649;
        public static int admob_app_id = 2131951650;
        public static int app_name = 2131951706;
        public static int applovin_sdk_key = 2131951717;
        public static int button_privacy_policy = 2131951725;
        public static int dialogue_audio_error_subtitle = 2131951756;
        public static int dialogue_audio_error_title = 2131951757;
        public static int dialogue_delete_favourite = 2131951758;
        public static int dialogue_delete_title = 2131951759;
        public static int dialogue_no_internet_subtitle = 2131951760;
        public static int dialogue_no_internet_title = 2131951761;
        public static int dialogue_no_internet_try = 2131951762;
        public static int download_already_added = 2131951763;
        public static int download_audio = 2131951764;
        public static int download_completed = 2131951765;
        public static int download_delete_message = 2131951766;
        public static int download_delete_title = 2131951767;
        public static int download_failed = 2131951768;
        public static int download_paused = 2131951769;
        public static int download_pending = 2131951770;
        public static int download_permission = 2131951771;
        public static int download_progress = 2131951772;
        public static int download_queued = 2131951773;
        public static int download_remove = 2131951774;
        public static int download_running = 2131951775;
        public static int download_started = 2131951776;
        public static int downloading_file = 2131951777;
        public static int downloads_empty = 2131951778;
        public static int downloads_player_title = 2131951779;
        public static int downloads_subtitle = 2131951780;
        public static int downloads_title = 2131951781;
        public static int dua_prayer_count = 2131951782;
        public static int dua_topic_count = 2131951783;
        public static int empty_playlist = 2131951784;
        public static int error_loading_data = 2131951787;
        public static int error_loading_playlist = 2131951788;
        public static int error_no_data = 2131951789;
        public static int error_track_info = 2131951790;
        public static int error_unknown = 2131951791;
        public static int error_updating_favorites = 2131951792;
        public static int favourite_blocked = 2131951808;
        public static int favourite_empty = 2131951809;
        public static int language_apply = 2131951813;
        public static int language_arabic = 2131951814;
        public static int language_arabic_summary = 2131951815;
        public static int language_cancel = 2131951816;
        public static int language_change_later = 2131951817;
        public static int language_continue = 2131951818;
        public static int language_current_name = 2131951819;
        public static int language_description = 2131951820;
        public static int language_english = 2131951821;
        public static int language_english_summary = 2131951822;
        public static int language_setup_description = 2131951823;
        public static int language_setup_kicker = 2131951824;
        public static int language_setup_title = 2131951825;
        public static int language_title = 2131951826;
        public static int list_aya_short = 2131951827;
        public static int list_item_subtitle_locked = 2131951828;
        public static int max_debug_test_networks = 2131951868;
        public static int menu_home_subtitle = 2131951869;
        public static int menu_open_privacy_policy = 2131951870;
        public static int menu_refresh_page = 2131951871;
        public static int more_list = 2131951872;
        public static int no = 2131951944;
        public static int no_apps_founded = 2131951945;
        public static int open_settings_menu = 2131951957;
        public static int permission_notification_accept = 2131951963;
        public static int permission_notification_description = 2131951964;
        public static int permission_notification_kicker = 2131951965;
        public static int permission_notification_preview_detail = 2131951966;
        public static int permission_notification_preview_label = 2131951967;
        public static int permission_notification_preview_title = 2131951968;
        public static int permission_notification_privacy_note = 2131951969;
        public static int permission_notification_skip = 2131951970;
        public static int permission_notification_title = 2131951971;
        public static int player_pause_action = 2131951972;
        public static int player_play_action = 2131951973;
        public static int player_seek_content_description = 2131951974;
        public static int privacy_policy_2 = 2131951975;
        public static int privacy_policy_4 = 2131951976;
        public static int privacy_policy_5 = 2131951977;
        public static int privacy_policy_6 = 2131951978;
        public static int privacy_text_link = 2131951979;
        public static int promoted_app_download_count = 2131951980;
        public static int promoted_app_open_store = 2131951981;
        public static int remove_favorite_confirmation = 2131951982;
        public static int remove_favourite = 2131951983;
        public static int remove_favourite_from = 2131951984;
        public static int service_bind_error = 2131951996;
        public static int service_bind_failed = 2131951997;
        public static int service_connection_error = 2131951998;
        public static int service_not_ready = 2131951999;
        public static int service_permission_error = 2131952000;
        public static int share_text = 2131952001;
        public static int share_text1 = 2131952002;
        public static int sleep_timer_apply = 2131952005;
        public static int sleep_timer_cancel = 2131952006;
        public static int sleep_timer_countdown_format = 2131952007;
        public static int sleep_timer_duration = 2131952008;
        public static int sleep_timer_max_label = 2131952009;
        public static int sleep_timer_min_label = 2131952010;
        public static int sleep_timer_minutes_format = 2131952011;
        public static int sleep_timer_preset_120 = 2131952012;
        public static int sleep_timer_preset_15 = 2131952013;
        public static int sleep_timer_preset_30 = 2131952014;
        public static int sleep_timer_preset_60 = 2131952015;
        public static int sleep_timer_quick_choices = 2131952016;
        public static int sleep_timer_remaining = 2131952017;
        public static int sleep_timer_running_subtitle = 2131952018;
        public static int sleep_timer_selected = 2131952019;
        public static int sleep_timer_stop = 2131952020;
        public static int sleep_timer_summary_default = 2131952021;
        public static int sleep_timer_summary_format = 2131952022;
        public static int splash_wait = 2131952023;
        public static int surah_meccan = 2131952025;
        public static int surah_medinan = 2131952026;
        public static int text_ja = 2131952027;
        public static int text_no = 2131952028;
        public static int title_Contact = 2131952029;
        public static int title_Developer = 2131952030;
        public static int title_Dua = 2131952031;
        public static int title_Dua_MOsLiM = 2131952032;
        public static int title_Exit = 2131952033;
        public static int title_Home = 2131952034;
        public static int title_Quran_favourite = 2131952035;
        public static int title_Quran_offline = 2131952036;
        public static int title_Quran_online = 2131952037;
        public static int title_Web_Site = 2131952038;
        public static int title_about = 2131952039;
        public static int title_alarm = 2131952040;
        public static int title_alarm_subtitle = 2131952041;
        public static int title_app_copyright = 2131952042;
        public static int title_app_dev = 2131952043;
        public static int title_favourite = 2131952044;
        public static int title_favourite_Dua = 2131952045;
        public static int title_loading = 2131952046;
        public static int title_loading_subtitle = 2131952047;
        public static int title_more = 2131952048;
        public static int title_privacy = 2131952049;
        public static int title_rate = 2131952050;
        public static int title_share = 2131952051;
        public static int title_sub_Contact = 2131952052;
        public static int title_sub_Exit = 2131952053;
        public static int title_sub_about = 2131952054;
        public static int title_sub_more = 2131952055;
        public static int title_sub_privacy = 2131952056;
        public static int title_sub_rate = 2131952057;
        public static int title_sub_share = 2131952058;
        public static int title_version = 2131952059;
        public static int title_web = 2131952060;
        public static int toolbar_track_count = 2131952061;
        public static int txt_ad = 2131952062;
        public static int unlock_track_ad_unavailable = 2131952063;
        public static int unlock_track_done = 2131952064;
        public static int unlock_track_loading = 2131952065;
        public static int unlock_track_message = 2131952066;
        public static int unlock_track_title = 2131952067;
        public static int unlock_track_watch = 2131952068;
        public static int update_close = 2131952069;
        public static int update_link_unavailable = 2131952070;
        public static int update_log_description = 2131952071;
        public static int update_log_title = 2131952072;
        public static int update_now_button = 2131952073;
        public static int update_version_text = 2131952074;
        public static int web_link_unavailable_subtitle = 2131952076;
        public static int web_link_unavailable_title = 2131952077;
        public static int web_page_unavailable_subtitle = 2131952078;
        public static int web_page_unavailable_title = 2131952079;
        public static int yes = 2131952080;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017196;
        public static int AppTheme_materialButton = 2132017197;
        public static int CustomTextItems = 2132017480;
        public static int HomeTheme = 2132017481;
        public static int NotificationPromptTheme = 2132017509;
        public static int SleepTimerSeekBar = 2132017632;
        public static int SmoothWindowAnimation = 2132017634;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] TemplateView = {2130969583};
        public static int TemplateView_native_type;

        private styleable() {
        }
    }

    public static final class xml {
        public static int gma_ad_services_config = 2132148224;

        private xml() {
        }
    }

    private R() {
    }
}
