package com.quasalin.tvcalendar;

public final class R
{

    public static final class anim
    {

        public static final int push_left_in   = 0x7f040000;

        public static final int push_up_out    = 0x7f040001;

        public static final int rotate         = 0x7f040002;
    }

    public static final class array
    {

        public static final int months  = 0x7f090000;
    }

    public static final class attr
    {

        public static final int cameraBearing = 0x7f010001;

        public static final int cameraTargetLat = 0x7f010002;

        public static final int cameraTargetLng = 0x7f010003;

        public static final int cameraTilt = 0x7f010004;

        public static final int cameraZoom = 0x7f010005;

        public static final int mapType = 0x7f010000;

        public static final int uiCompass = 0x7f010006;

        public static final int uiRotateGestures = 0x7f010007;

        public static final int uiScrollGestures = 0x7f010008;

        public static final int uiTiltGestures = 0x7f010009;

        public static final int uiZoomControls = 0x7f01000a;

        public static final int uiZoomGestures = 0x7f01000b;

        public static final int useViewLifecycle = 0x7f01000c;

        public static final int zOrderOnTop = 0x7f01000d;
    }

    public static final class color
    {

        public static final int background1 = 0x7f06000f;

        public static final int background2 = 0x7f060010;

        public static final int background3 = 0x7f060011;

        public static final int common_action_bar_splitter = 0x7f060009;

        public static final int common_signin_btn_dark_text_default = 0x7f060000;

        public static final int common_signin_btn_dark_text_disabled = 0x7f060002;

        public static final int common_signin_btn_dark_text_focused = 0x7f060003;

        public static final int common_signin_btn_dark_text_pressed = 0x7f060001;

        public static final int common_signin_btn_default_background = 0x7f060008;

        public static final int common_signin_btn_light_text_default = 0x7f060004;

        public static final int common_signin_btn_light_text_disabled = 0x7f060006;

        public static final int common_signin_btn_light_text_focused = 0x7f060007;

        public static final int common_signin_btn_light_text_pressed = 0x7f060005;

        public static final int common_signin_btn_text_dark = 0x7f06001b;

        public static final int common_signin_btn_text_light = 0x7f06001c;

        public static final int dark_grey = 0x7f06001a;

        public static final int default_back_color = 0x7f060019;

        public static final int foreground1 = 0x7f06000d;

        public static final int foreground2 = 0x7f06000e;

        public static final int image_border_center = 0x7f060018;

        public static final int image_border_center2 = 0x7f060015;

        public static final int image_border_end = 0x7f060017;

        public static final int image_border_end2 = 0x7f060014;

        public static final int image_border_start = 0x7f060016;

        public static final int image_border_start2 = 0x7f060013;

        public static final int title_separator = 0x7f060012;

        public static final int title_background = 0x7f06000a;

        public static final int title_text = 0x7f06000b;

        public static final int title_text_alt = 0x7f06000c;
    }

    public static final class dimen
    {

        public static final int text_size_bar    = 0x7f0a0003;

        public static final int text_size_large  = 0x7f0a0005;

        public static final int text_size_medium = 0x7f0a0004;

        public static final int text_size_small = 0x7f0a0002;

        public static final int title_height    = 0x7f0a0000;

        public static final int title_height2   = 0x7f0a0001;
    }

    public static final class drawable
    {

        public static final int add                       = 0x7f020000;

        public static final int add_button                = 0x7f020001;

        public static final int add_button_back           = 0x7f020002;

        public static final int back                      = 0x7f020003;

        public static final int backwithborder            = 0x7f020004;

        public static final int bar_button                = 0x7f020005;

        public static final int bar_button_back           = 0x7f020006;

        public static final int bar_button_back_no        = 0x7f020007;

        public static final int check                     = 0x7f020008;

        public static final int check_button              = 0x7f020009;

        public static final int check_button_2            = 0x7f02000a;

        public static final int check_button_back         = 0x7f02000b;

        public static final int check_button_back_no      = 0x7f02000c;

        public static final int clock                     = 0x7f02000d;

        public static final int close                     = 0x7f02000e;

        public static final int common_signin_btn_icon_dark = 0x7f02000f;

        public static final int common_signin_btn_icon_disabled_dark = 0x7f020010;

        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020011;

        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020012;

        public static final int common_signin_btn_icon_disabled_light = 0x7f020013;

        public static final int common_signin_btn_icon_focus_dark = 0x7f020014;

        public static final int common_signin_btn_icon_focus_light = 0x7f020015;

        public static final int common_signin_btn_icon_light = 0x7f020016;

        public static final int common_signin_btn_icon_normal_dark = 0x7f020017;

        public static final int common_signin_btn_icon_normal_light = 0x7f020018;

        public static final int common_signin_btn_icon_pressed_dark = 0x7f020019;

        public static final int common_signin_btn_icon_pressed_light = 0x7f02001a;

        public static final int common_signin_btn_text_dark = 0x7f02001b;

        public static final int common_signin_btn_text_disabled_dark = 0x7f02001c;

        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02001d;

        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02001e;

        public static final int common_signin_btn_text_disabled_light = 0x7f02001f;

        public static final int common_signin_btn_text_focus_dark = 0x7f020020;

        public static final int common_signin_btn_text_focus_light = 0x7f020021;

        public static final int common_signin_btn_text_light = 0x7f020022;

        public static final int common_signin_btn_text_normal_dark = 0x7f020023;

        public static final int common_signin_btn_text_normal_light = 0x7f020024;

        public static final int common_signin_btn_text_pressed_dark = 0x7f020025;

        public static final int common_signin_btn_text_pressed_light = 0x7f020026;

        public static final int config                    = 0x7f020027;

        public static final int dislike                   = 0x7f020028;

        public static final int drawer_shadow             = 0x7f020029;

        public static final int episodes                  = 0x7f02002a;

        public static final int facebook                  = 0x7f02002b;

        public static final int facebook_icon             = 0x7f02002c;

        public static final int fb_button                 = 0x7f02002d;

        public static final int fb_button_back            = 0x7f02002e;

        public static final int fb_button_back_no         = 0x7f02002f;

        public static final int greenprogress             = 0x7f020030;

        public static final int help                      = 0x7f020031;

        public static final int ic_action_done            = 0x7f020032;

        public static final int ic_action_refresh         = 0x7f020033;

        public static final int ic_action_search          = 0x7f020034;

        public static final int ic_action_video           = 0x7f020035;

        public static final int ic_av_play_over_video     = 0x7f020036;

        public static final int ic_calendar               = 0x7f020037;

        public static final int ic_dark_av_play_over_video = 0x7f020038;

        public static final int ic_dark_rating_bad        = 0x7f020039;

        public static final int ic_dark_rating_good       = 0x7f02003a;

        public static final int ic_dark_shows             = 0x7f02003b;

        public static final int ic_drawer                 = 0x7f02003c;

        public static final int ic_episodes               = 0x7f02003d;

        public static final int ic_favorite               = 0x7f02003e;

        public static final int ic_launcher               = 0x7f02003f;

        public static final int ic_rating_bad             = 0x7f020040;

        public static final int ic_rating_good            = 0x7f020041;

        public static final int ic_settings               = 0x7f020042;

        public static final int ic_shows                  = 0x7f020043;

        public static final int ic_stats                  = 0x7f020044;

        public static final int image_border2             = 0x7f020045;

        public static final int info_button               = 0x7f020046;

        public static final int info_button_back          = 0x7f020047;

        public static final int info_button_back_no       = 0x7f020048;

        public static final int like                      = 0x7f020049;

        public static final int like_button               = 0x7f02004a;

        public static final int like_button_back          = 0x7f02004b;

        public static final int like_button_back_dis      = 0x7f02004c;

        public static final int like_button_back_no       = 0x7f02004d;

        public static final int logo                      = 0x7f02004e;

        public static final int miso_logo                 = 0x7f02004f;

        public static final int my_border                 = 0x7f020050;

        public static final int my_border2                = 0x7f020051;

        public static final int not_available            = 0x7f020052;

        public static final int refresh                   = 0x7f020053;

        public static final int roundedbutton             = 0x7f020054;

        public static final int search                    = 0x7f020055;

        public static final int shows                     = 0x7f020056;

        public static final int stub                      = 0x7f020057;

        public static final int title_button              = 0x7f020058;

        public static final int title_day                 = 0x7f020059;

        public static final int title_episodes            = 0x7f02005a;

        public static final int title_logo                = 0x7f02005b;

        public static final int twitter                   = 0x7f02005c;

        public static final int wallpaper                 = 0x7f02005d;
    }

    public static final class id
    {

        public static final int ImageButton01                       = 0x7f070049;

        public static final int ImageView01                         = 0x7f070048;

        public static final int ImageView02                         = 0x7f070017;

        public static final int ImageView32                         = 0x7f070063;

        public static final int LinearLayout1                       = 0x7f07001a;

        public static final int LinearLayout2                       = 0x7f070093;

        public static final int RelativeLayout01                    = 0x7f070069;

        public static final int RelativeLayout02                    = 0x7f07006c;

        public static final int RelativeLayout1                     = 0x7f070067;

        public static final int TextView01                          = 0x7f07007a;

        public static final int TextView02                          = 0x7f07006d;

        public static final int action_calendar                     = 0x7f070013;

        public static final int action_help                         = 0x7f0700a6;

        public static final int actorsShowInfo                      = 0x7f070087;

        public static final int adView                              = 0x7f070011;

        public static final int airsShowInfo                        = 0x7f070080;

        public static final int best_show                           = 0x7f07009f;

        public static final int blocks_now                          = 0x7f07000c;

        public static final int blocks_ruler                        = 0x7f07000b;

        public static final int btnCheck                            = 0x7f070030;

        public static final int btnCheckAll                         = 0x7f07006a;

        public static final int btnCreate                           = 0x7f070089;

        public static final int btnDislikeEpi                       = 0x7f07002f;

        public static final int btnDislikeShow                      = 0x7f070072;

        public static final int btnEdit                             = 0x7f070028;

        public static final int btnFacebook                         = 0x7f070099;

        public static final int btnGoShow                           = 0x7f070031;

        public static final int btnLikeEpisode                      = 0x7f07002e;

        public static final int btnLikeShow                         = 0x7f070071;

        public static final int btnLogin                             = 0x7f070050;

        public static final int btnMoreInfo                         = 0x7f070074;

        public static final int btnNew                              = 0x7f07009b;

        public static final int btnOld                              = 0x7f07009a;

        public static final int btnRecover                          = 0x7f07008d;

        public static final int btnRegisterShow                     = 0x7f070096;

        public static final int btnRestore                          = 0x7f070051;

        public static final int btnSubscribe                        = 0x7f070073;

        public static final int btnViewShow                         = 0x7f070097;

        public static final int btnViewTrailer                      = 0x7f070068;

        public static final int buttonCancel                        = 0x7f07005f;

        public static final int buttonOk                            = 0x7f07004e;

        public static final int buttonPost                          = 0x7f07005e;

        public static final int castscroll                          = 0x7f070086;

        public static final int checkBoxFacebook                    = 0x7f07005c;

        public static final int checkBoxTwitter                     = 0x7f07005d;

        public static final int checkTerms                          = 0x7f070088;

        public static final int checkboxMiso                        = 0x7f070090;

        public static final int containerDate                       = 0x7f070094;

        public static final int containerEpisode                    = 0x7f07002a;

        public static final int containerShow                       = 0x7f070092;

        public static final int containerShowButtons                = 0x7f070095;

        public static final int containerSocial                     = 0x7f07005b;

        public static final int containerscroll                     = 0x7f07001f;

        public static final int content_frame                       = 0x7f070054;

        public static final int dateEpisode                         = 0x7f07000f;

        public static final int db1_asd                             = 0x7f07004c;

        public static final int db1_root                            = 0x7f070010;

        public static final int db2_root                            = 0x7f07001b;

        public static final int dialog_discard_confirm              = 0x7f070008;

        public static final int dialog_moderator                    = 0x7f070009;

        public static final int dialog_wave                         = 0x7f07000a;

        public static final int drawer_layout                       = 0x7f070052;

        public static final int editComment                         = 0x7f07005a;

        public static final int editName                            = 0x7f07008e;

        public static final int editPassword                        = 0x7f07008f;

        public static final int email                               = 0x7f070027;

        public static final int emailRecover                        = 0x7f07008c;

        public static final int empty                               = 0x7f070015;

        public static final int episode                             = 0x7f070029;

        public static final int episodesList                        = 0x7f07000d;

        public static final int episodesTitle                       = 0x7f070034;

        public static final int episodes_missing                    = 0x7f0700a0;

        public static final int favDay                              = 0x7f070037;

        public static final int fav_day                             = 0x7f070036;

        public static final int findmore                            = 0x7f070060;

        public static final int following_episodes                  = 0x7f07009e;

        public static final int following_shows                     = 0x7f07009c;

        public static final int genreShow                           = 0x7f070085;

        public static final int goSettings                          = 0x7f0700a5;

        public static final int hybrid                              = 0x7f070004;

        public static final int imageBack                           = 0x7f070078;

        public static final int imageFav                            = 0x7f07004a;

        public static final int imageRefresh                        = 0x7f070042;

        public static final int imageRefresh2                       = 0x7f070041;

        public static final int imageView1                          = 0x7f07003e;

        public static final int imageView11                         = 0x7f07003f;

        public static final int imageView2                          = 0x7f07003b;

        public static final int imageView22                         = 0x7f07003d;

        public static final int imageView3                          = 0x7f070044;

        public static final int imageView33                         = 0x7f070045;

        public static final int imageView4                          = 0x7f070038;

        public static final int left_drawer                         = 0x7f070055;

        public static final int linearLayout1                       = 0x7f07002d;

        public static final int list                                = 0x7f070019;

        public static final int list_fav                            = 0x7f07003a;

        public static final int list_shows                          = 0x7f070076;

        public static final int menuSearch                          = 0x7f0700a7;

        public static final int message                             = 0x7f070059;

        public static final int more                                = 0x7f070062;

        public static final int msglbl                              = 0x7f070058;

        public static final int nameEpisode                         = 0x7f07002b;

        public static final int nameShow                            = 0x7f07006f;

        public static final int nameShowInfo                        = 0x7f070077;

        public static final int navmenuitem_icon                    = 0x7f070064;

        public static final int navmenuitem_label                   = 0x7f070065;

        public static final int navmenusection_label                = 0x7f070066;

        public static final int networkShowInfo                     = 0x7f070083;

        public static final int noDay                               = 0x7f070018;

        public static final int noEpisodeList                       = 0x7f070035;

        public static final int noFavDay                            = 0x7f070039;

        public static final int none                                = 0x7f070000;

        public static final int normal                              = 0x7f070001;

        public static final int overviewEpisode                     = 0x7f070033;

        public static final int overviewShowInfo                    = 0x7f07007b;

        public static final int password1                           = 0x7f070023;

        public static final int password2                           = 0x7f070025;

        public static final int plus                                = 0x7f070016;

        public static final int posterEpisode                       = 0x7f07002c;

        public static final int posterShow                          = 0x7f070070;

        public static final int posterShowInfo                      = 0x7f070079;

        public static final int progressBar                         = 0x7f0700a3;

        public static final int qweasd                              = 0x7f070053;

        public static final int record_header                       = 0x7f07008b;

        public static final int relativeLayout1                     = 0x7f07000e;

        public static final int runtimeShowInfo                     = 0x7f070082;

        public static final int satellite                           = 0x7f070002;

        public static final int scrollcontainer                     = 0x7f07001e;

        public static final int scrolloverview                      = 0x7f07006b;

        public static final int scrolls                             = 0x7f070098;

        public static final int searchMore                          = 0x7f070061;

        public static final int search_record                       = 0x7f0700a4;

        public static final int seasons                             = 0x7f070075;

        public static final int separator1                          = 0x7f070043;

        public static final int separator2                          = 0x7f070047;

        public static final int separator3                          = 0x7f070040;

        public static final int settings                            = 0x7f070091;

        public static final int show                                = 0x7f07006e;

        public static final int statusShowInfo                      = 0x7f070084;

        public static final int terrain                             = 0x7f070003;

        public static final int text1                               = 0x7f07008a;

        public static final int textCenter                          = 0x7f07004b;

        public static final int textView1                           = 0x7f07003c;

        public static final int textView100                         = 0x7f070046;

        public static final int textView2                           = 0x7f070022;

        public static final int textView22                          = 0x7f070020;

        public static final int textView3                           = 0x7f070024;

        public static final int textView4                           = 0x7f070026;

        public static final int textView5                           = 0x7f07004f;

        public static final int textView6                           = 0x7f0700a1;

        public static final int textView7                           = 0x7f07004d;

        public static final int time_watching                       = 0x7f0700a2;

        public static final int titleAirs                           = 0x7f07007f;

        public static final int titleDay                            = 0x7f070014;

        public static final int titleGenre                          = 0x7f07007d;

        public static final int titleNetwork                        = 0x7f07007c;

        public static final int titleOverview                       = 0x7f070032;

        public static final int titleRuntime                        = 0x7f07007e;

        public static final int titleSearch                         = 0x7f070057;

        public static final int titleStatus                         = 0x7f070081;

        public static final int titleUser                           = 0x7f07001d;

        public static final int title_container                     = 0x7f070005;

        public static final int title_day                           = 0x7f070012;

        public static final int title_logo                          = 0x7f070006;

        public static final int title_search                        = 0x7f070056;

        public static final int title_text                          = 0x7f070007;

        public static final int title_user                          = 0x7f07001c;

        public static final int username                            = 0x7f070021;

        public static final int worst_voted                         = 0x7f07009d;
    }

    public static final class layout
    {

        public static final int actionbar_indeterminate_progress = 0x7f030000;

        public static final int date                    = 0x7f030001;

        public static final int day_list                = 0x7f030002;

        public static final int drawer_list_item        = 0x7f030003;

        public static final int edituser                = 0x7f030004;

        public static final int episode                 = 0x7f030005;

        public static final int episode_list            = 0x7f030006;

        public static final int fav_list                = 0x7f030007;

        public static final int header                  = 0x7f030008;

        public static final int help_daylist            = 0x7f030009;

        public static final int help_episode            = 0x7f03000a;

        public static final int help_global             = 0x7f03000b;

        public static final int help_listepisodes       = 0x7f03000c;

        public static final int help_listfav            = 0x7f03000d;

        public static final int help_listshows          = 0x7f03000e;

        public static final int help_show               = 0x7f03000f;

        public static final int help_showinfo           = 0x7f030010;

        public static final int loginuser               = 0x7f030011;

        public static final int main                    = 0x7f030012;

        public static final int main_list               = 0x7f030013;

        public static final int messageview             = 0x7f030014;

        public static final int miso_dialog             = 0x7f030015;

        public static final int more                    = 0x7f030016;

        public static final int navdrawer_item          = 0x7f030017;

        public static final int navdrawer_section       = 0x7f030018;

        public static final int new_episode             = 0x7f030019;

        public static final int new_show                = 0x7f03001a;

        public static final int new_showinfo            = 0x7f03001b;

        public static final int newuser                 = 0x7f03001c;

        public static final int proshows                = 0x7f03001d;

        public static final int proversion              = 0x7f03001e;

        public static final int record                  = 0x7f03001f;

        public static final int record_activity         = 0x7f030020;

        public static final int recoverpass             = 0x7f030021;

        public static final int settings                = 0x7f030022;

        public static final int show                    = 0x7f030023;

        public static final int showinfo                = 0x7f030024;

        public static final int single_episode          = 0x7f030025;

        public static final int single_episode_season   = 0x7f030026;

        public static final int single_seasons          = 0x7f030027;

        public static final int single_show             = 0x7f030028;

        public static final int splash                  = 0x7f030029;

        public static final int statistics              = 0x7f03002a;

        public static final int tv_dialog               = 0x7f03002b;
    }

    public static final class menu
    {

        public static final int main_menu   = 0x7f0c0000;

        public static final int mainmenu    = 0x7f0c0001;
    }

    public static final class string
    {

        public static final int _at_                            = 0x7f0800a0;

        public static final int _has_watched_                   = 0x7f0800c0;

        public static final int _info                           = 0x7f080087;

        public static final int _people_like_this               = 0x7f0800c9;

        public static final int _season_                        = 0x7f080082;

        public static final int _via_tvcalendar_                = 0x7f0800be;

        public static final int a                               = 0x7f0800cc;

        public static final int aboutTitle                      = 0x7f080024;

        public static final int airs                            = 0x7f080050;

        public static final int airs_on_                        = 0x7f08003d;

        public static final int all                             = 0x7f080033;

        public static final int already_facebook                = 0x7f0800c5;

        public static final int alreadydislike                  = 0x7f08007a;

        public static final int alreadylike                     = 0x7f080079;

        public static final int and                             = 0x7f0800d4;

        public static final int app_name                        = 0x7f080015;

        public static final int auth_client_needs_enabling_title = 0x7f080010;

        public static final int auth_client_needs_installation_title = 0x7f080011;

        public static final int auth_client_needs_update_title  = 0x7f080012;

        public static final int auth_client_play_services_err_notification_msg = 0x7f080013;

        public static final int auth_client_requested_by_msg    = 0x7f080014;

        public static final int auth_client_using_bad_version_title = 0x7f08000f;

        public static final int authentication_with_facebook_cancelled_ = 0x7f0800b0;

        public static final int authentication_with_facebook_failed_ = 0x7f0800af;

        public static final int bothpasswords                   = 0x7f080075;

        public static final int buy                             = 0x7f0800d6;

        public static final int cacheSettings                   = 0x7f080022;

        public static final int cacheSettingsTitle              = 0x7f080023;

        public static final int cache_cleanned                  = 0x7f080096;

        public static final int cancel                          = 0x7f08005c;

        public static final int check_in                        = 0x7f08007c;

        public static final int checked_in_miso                 = 0x7f0800a4;

        public static final int commentMiso                     = 0x7f08005a;

        public static final int common_google_play_services_enable_button = 0x7f080006;

        public static final int common_google_play_services_enable_text = 0x7f080005;

        public static final int common_google_play_services_enable_title = 0x7f080004;

        public static final int common_google_play_services_install_button = 0x7f080003;

        public static final int common_google_play_services_install_text_phone = 0x7f080001;

        public static final int common_google_play_services_install_text_tablet = 0x7f080002;

        public static final int common_google_play_services_install_title = 0x7f080000;

        public static final int common_google_play_services_unknown_issue = 0x7f080009;

        public static final int common_google_play_services_unsupported_text = 0x7f08000b;

        public static final int common_google_play_services_unsupported_title = 0x7f08000a;

        public static final int common_google_play_services_update_button = 0x7f08000c;

        public static final int common_google_play_services_update_text = 0x7f080008;

        public static final int common_google_play_services_update_title = 0x7f080007;

        public static final int common_signin_button_text       = 0x7f08000d;

        public static final int common_signin_button_text_long  = 0x7f08000e;

        public static final int confirmPass                     = 0x7f08004b;

        public static final int correctly_linked_to_facebook    = 0x7f0800bb;

        public static final int create                          = 0x7f080059;

        public static final int createNewUser                   = 0x7f080057;

        public static final int deleteSettings                  = 0x7f08001d;

        public static final int deleteSettingsTitle             = 0x7f08001e;

        public static final int delete_in_miso                  = 0x7f0800ac;

        public static final int description                     = 0x7f08003f;

        public static final int dialog_connection_message       = 0x7f080038;

        public static final int dialog_connection_ok            = 0x7f080039;

        public static final int dialog_connection_title         = 0x7f080037;

        public static final int download_tv_calendar            = 0x7f0800c1;

        public static final int editSettings                    = 0x7f080019;

        public static final int editSettingsTitle               = 0x7f08001a;

        public static final int edit_user                       = 0x7f080073;

        public static final int edituser                        = 0x7f0800a3;

        public static final int email                           = 0x7f08004c;

        public static final int episodes                        = 0x7f0800a9;

        public static final int episodes_for_                   = 0x7f080080;

        public static final int error_posting_on_facebook       = 0x7f0800c2;

        public static final int error_when_connecting_try_again_ = 0x7f0800c7;

        public static final int error_while_login_out           = 0x7f0800b8;

        public static final int facebook_problem                = 0x7f0800bd;

        public static final int follow                          = 0x7f080089;

        public static final int gcm_message                     = 0x7f0800cd;

        public static final int genre                           = 0x7f08004e;

        public static final int help                            = 0x7f0800a6;

        public static final int helpDayTitle                    = 0x7f08006f;

        public static final int helpEpisodeTitle                = 0x7f08006e;

        public static final int helpListEpisodesTitle           = 0x7f08006d;

        public static final int helpListFavTitle                = 0x7f08006a;

        public static final int helpListShowsTitle              = 0x7f080069;

        public static final int helpShowTitle                   = 0x7f080068;

        public static final int helpTitleShow                   = 0x7f080060;

        public static final int help_editUser                   = 0x7f080078;

        public static final int help_episode                    = 0x7f08007e;

        public static final int help_episodes_by_season         = 0x7f080081;

        public static final int help_episodes_for_today         = 0x7f08007f;

        public static final int help_favourites                 = 0x7f080083;

        public static final int help_global                    = 0x7f080084;

        public static final int help_show                       = 0x7f08009d;

        public static final int help_show_info                  = 0x7f08009e;

        public static final int help_shows                      = 0x7f08008b;

        public static final int helpclock                       = 0x7f080070;

        public static final int helpfav                         = 0x7f080065;

        public static final int helpgoto                        = 0x7f080064;

        public static final int helpnext                        = 0x7f080066;

        public static final int helpsearch                      = 0x7f080063;

        public static final int helpsettings                    = 0x7f080067;

        public static final int helpswitchepi                   = 0x7f08006b;

        public static final int helpswitchseries                = 0x7f08006c;

        public static final int helptoday                       = 0x7f080061;

        public static final int hours                           = 0x7f0800d3;

        public static final int imageTitle                      = 0x7f080021;

        public static final int infoSettings                    = 0x7f080027;

        public static final int infoSettingsTitle               = 0x7f080028;

        public static final int intro1                          = 0x7f080042;

        public static final int intro2                          = 0x7f080043;

        public static final int license                         = 0x7f080090;

        public static final int licenseSettings                 = 0x7f080029;

        public static final int licenseSettingsTitle            = 0x7f08002a;

        public static final int link_facebook_account           = 0x7f0800b1;

        public static final int link_your_facebook_account      = 0x7f0800b3;

        public static final int linking_your_user               = 0x7f0800ba;

        public static final int log_in_facebook                 = 0x7f0800ae;

        public static final int log_in_to_facebook              = 0x7f0800ad;

        public static final int loggedSettings                  = 0x7f080018;

        public static final int logged_facebook                 = 0x7f0800b5;

        public static final int logged_in_miso                  = 0x7f08009a;

        public static final int logged_in_using_facebook_       = 0x7f0800b4;

        public static final int login                           = 0x7f0800a1;

        public static final int login_in_miso                   = 0x7f080095;

        public static final int logout_from_miso                = 0x7f0800c4;

        public static final int logout_succesfully              = 0x7f080097;

        public static final int logoutSettings                  = 0x7f08001b;

        public static final int logoutSettingsTitle             = 0x7f08001c;

        public static final int looked_for                      = 0x7f0800c8;

        public static final int lostpass                        = 0x7f08005f;

        public static final int mas_votada_                     = 0x7f0800d0;

        public static final int max_shows                       = 0x7f0800d7;

        public static final int menos_votada_                   = 0x7f0800d1;

        public static final int message                         = 0x7f080031;

        public static final int mins                            = 0x7f08009f;

        public static final int minutes                         = 0x7f0800d5;

        public static final int misoSummary                     = 0x7f08002e;

        public static final int misoTitle                       = 0x7f08002f;

        public static final int miso_logout                     = 0x7f0800ab;

        public static final int my_episodes                     = 0x7f080034;

        public static final int my_shows                        = 0x7f080035;

        public static final int nameSummary                     = 0x7f080016;

        public static final int nameTitle                       = 0x7f08002b;

        public static final int network                         = 0x7f08004f;

        public static final int new_password                    = 0x7f080074;

        public static final int newpass                         = 0x7f080093;

        public static final int no_records                      = 0x7f08003a;

        public static final int noepisodesseason                = 0x7f080041;

        public static final int nooverview                      = 0x7f08007d;

        public static final int noresults                       = 0x7f08005e;

        public static final int noshowstoday                    = 0x7f080040;

        public static final int notfollow                       = 0x7f080072;

        public static final int ok                              = 0x7f080062;

        public static final int only_available                  = 0x7f0800d8;

        public static final int optionsMiso                     = 0x7f080030;

        public static final int overview                        = 0x7f080053;

        public static final int password                        = 0x7f08004a;

        public static final int passwordSummary                 = 0x7f08002c;

        public static final int passwordTitle                   = 0x7f08002d;

        public static final int por_ver                         = 0x7f0800d2;

        public static final int post                            = 0x7f08005b;

        public static final int post_in_facebook                = 0x7f0800c6;

        public static final int post_in_miso                    = 0x7f08007b;

        public static final int pro                             = 0x7f0800a8;

        public static final int recover_your_password           = 0x7f0800a2;

        public static final int removeuser                      = 0x7f080098;

        public static final int restoreSettings                 = 0x7f08001f;

        public static final int restoreSettingsTitle            = 0x7f080020;

        public static final int results_for_                   = 0x7f08008a;

        public static final int runtime                         = 0x7f080051;

        public static final int save                            = 0x7f08004d;

        public static final int search                          = 0x7f08003c;

        public static final int searchResult                    = 0x7f08005d;

        public static final int search_hint                     = 0x7f08003b;

        public static final int season_                        = 0x7f08009c;

        public static final int seasons                         = 0x7f0800c3;

        public static final int sendPassword                    = 0x7f080056;

        public static final int settings                        = 0x7f0800a7;

        public static final int shows                           = 0x7f0800aa;

        public static final int sign_in                         = 0x7f080054;

        public static final int sing_people_like_this           = 0x7f0800ca;

        public static final int splashBtnNew                    = 0x7f080045;

        public static final int splashBtnOld                    = 0x7f080047;

        public static final int splashOld                       = 0x7f080046;

        public static final int splashStart                     = 0x7f080044;

        public static final int statistics                      = 0x7f080036;

        public static final int status                          = 0x7f080052;

        public static final int terms                           = 0x7f080058;

        public static final int titleSettings                   = 0x7f080017;

        public static final int today                           = 0x7f0800a5;

        public static final int trailer                         = 0x7f080032;

        public static final int uncheck                         = 0x7f0800bf;

        public static final int unfollow                        = 0x7f080088;

        public static final int unlink_facebook_account         = 0x7f0800b6;

        public static final int unlink_your_facebook_account    = 0x7f0800b2;

        public static final int unlinking_your_facebook_account = 0x7f0800b7;

        public static final int update                          = 0x7f080055;

        public static final int user_created                    = 0x7f080092;

        public static final int user_deleted                    = 0x7f08009b;

        public static final int user_edited                     = 0x7f080077;

        public static final int user_logged                     = 0x7f08008e;

        public static final int username                        = 0x7f080049;

        public static final int username_can_not_be_empty       = 0x7f0800bc;

        public static final int version                         = 0x7f080048;

        public static final int versionSettings                 = 0x7f080025;

        public static final int versionSettingsTitle            = 0x7f080026;

        public static final int viendo_episodios                = 0x7f0800ce;

        public static final int view_serie                      = 0x7f08003e;

        public static final int wait_please_                    = 0x7f080094;

        public static final int warning                         = 0x7f08008f;

        public static final int vistos                          = 0x7f0800cf;

        public static final int welcome                         = 0x7f0800cb;

        public static final int writeconfirm                    = 0x7f080091;

        public static final int writemail                       = 0x7f080076;

        public static final int writepassword                   = 0x7f08008d;

        public static final int writeusername                   = 0x7f08008c;

        public static final int yes                             = 0x7f080099;

        public static final int yourNext                        = 0x7f080071;

        public static final int your_account_has_been_unlinked_from_facebook = 0x7f0800b9;

        public static final int your_favourite                  = 0x7f080085;

        public static final int your_next_episodes              = 0x7f080086;
    }

    public static final class style
    {

        public static final int AddAction   = 0x7f0b000e;

        public static final int BarButton   = 0x7f0b000c;

        public static final int Center      = 0x7f0b000d;

        public static final int Check       = 0x7f0b0015;

        public static final int CheckAll    = 0x7f0b0012;

        public static final int CheckButton = 0x7f0b0014;

        public static final int CheckButton2 = 0x7f0b0013;

        public static final int FBButton    = 0x7f0b0019;

        public static final int FollowButton = 0x7f0b001a;

        public static final int FollowButton2 = 0x7f0b001b;

        public static final int InfoButton  = 0x7f0b0016;

        public static final int LikEpisode  = 0x7f0b000f;

        public static final int LikeButton  = 0x7f0b0011;

        public static final int MoreInfoButton = 0x7f0b001c;

        public static final int MoreInfoButton2 = 0x7f0b001d;

        public static final int goShow      = 0x7f0b0010;

        public static final int Theme       = 0x7f0b0001;

        public static final int Theme_D1    = 0x7f0b0003;

        public static final int Theme_D1dialog = 0x7f0b0004;

        public static final int Theme_D1t   = 0x7f0b0002;

        public static final int Theme_D1tranlucent = 0x7f0b0005;

        public static final int Theme_Transparent = 0x7f0b0000;

        public static final int TitleBar    = 0x7f0b0009;

        public static final int TitleBar2   = 0x7f0b000a;

        public static final int TitleBarAction = 0x7f0b000b;

        public static final int TitleBarAction2 = 0x7f0b001e;

        public static final int TitleBarLogo = 0x7f0b0021;

        public static final int TitleBarProgressIndicator = 0x7f0b001f;

        public static final int TitleBarSeparator = 0x7f0b0020;

        public static final int TitleBarSpring = 0x7f0b0022;

        public static final int TitleBarText = 0x7f0b0023;

        public static final int ViewShow    = 0x7f0b0017;

        public static final int ViewTrailer = 0x7f0b0018;

        public static final int imageShow   = 0x7f0b0007;

        public static final int myImageView = 0x7f0b0006;

        public static final int myImageView2 = 0x7f0b0008;

        public static final int TextBody    = 0x7f0b0024;
    }

    public static final class styleable
    {

        public static final int[] MapAttrs       = new int[] {
                                                        0x7f010000, 0x7f010001,
                                                        0x7f010002, 0x7f010003,
                                                        0x7f010004, 0x7f010005,
                                                        0x7f010006, 0x7f010007,
                                                        0x7f010008, 0x7f010009,
                                                        0x7f01000a, 0x7f01000b,
                                                        0x7f01000c, 0x7f01000d
                                                    };

        public static final int MapAttrs_cameraBearing = 1;

        public static final int MapAttrs_cameraTargetLat = 2;

        public static final int MapAttrs_cameraTargetLng = 3;

        public static final int MapAttrs_cameraTilt = 4;

        public static final int MapAttrs_cameraZoom = 5;

        public static final int MapAttrs_mapType = 0;

        public static final int MapAttrs_uiCompass = 6;

        public static final int MapAttrs_uiRotateGestures = 7;

        public static final int MapAttrs_uiScrollGestures = 8;

        public static final int MapAttrs_uiTiltGestures = 9;

        public static final int MapAttrs_uiZoomControls = 10;

        public static final int MapAttrs_uiZoomGestures = 11;

        public static final int MapAttrs_useViewLifecycle = 12;

        public static final int MapAttrs_zOrderOnTop = 13;
    }

    public static final class xml
    {

        public static final int searchable = 0x7f050000;
    }
}
