package com.elvavia.hybridwebapp;

public final class R {
    private R() {
    }

    public static final class color {
        public static int Apod_black = 2131099648;
        public static int buttonBackground = 2131099692;
        public static int colorAccent = 2131099701;
        public static int colorPrimary = 2131099702;
        public static int colorPrimaryDark = 2131099703;
        public static int navBarBackArrow = 2131100388;
        public static int navBarBackground = 2131100389;
        public static int navBarDivider = 2131100390;
        public static int shrine_pink_100 = 2131100577;
        public static int toastBackground = 2131100584;
        public static int toastStroke = 2131100585;
        public static int toastText = 2131100586;
        public static int txt_setting_button = 2131100589;
        public static int waitingViewBackground = 2131100590;
        public static int waitingWheelBackground = 2131100591;
        public static int waitingWheelBar = 2131100592;
        public static int waitingWheelStroke = 2131100593;

        private color() {
        }
    }

    public static final class dimen {
        public static int bonusRemoteMargin = 2131165266;
        public static int toastTopOffset = 2131166171;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bgd_cancel_button = 2131230842;
        public static int bgd_round_button = 2131230843;
        public static int bgd_setting_button = 2131230844;
        public static int bgd_toast = 2131230845;
        public static int bgd_waitingwheel = 2131230846;
        public static int ic_arrow_back_other_web_24dp = 2131230882;
        public static int ic_baseline_block_12 = 2131230884;
        public static int ic_baseline_egg_white_24 = 2131230885;
        public static int ic_baseline_file_download_12 = 2131230886;
        public static int ic_baseline_folder_open_12 = 2131230887;
        public static int ic_baseline_network_12 = 2131230888;
        public static int ic_baseline_person_24 = 2131230889;
        public static int ic_baseline_refresh_white_24 = 2131230890;
        public static int ic_play_arrow_white_24dp = 2131230903;
        public static int ic_settings_black_48dp = 2131230905;
        public static int ic_settings_white_24dp = 2131230906;
        public static int ic_trending_down_black_48dp = 2131230908;
        public static int logo_imm_darkgrey_red = 2131230909;
        public static int logo_imm_white_black = 2131230910;
        public static int logo_imm_white_red = 2131230911;

        private drawable() {
        }
    }

    public static final class id {
        public static int angularUrl = 2131361878;
        public static int appId = 2131361883;
        public static int applyButton = 2131361884;
        public static int backButton = 2131361893;
        public static int betaButton = 2131361900;
        public static int betaIcon = 2131361901;
        public static int cancelButton = 2131361937;
        public static int centerContainer = 2131361943;
        public static int container = 2131361967;
        public static int dataEdit = 2131361987;
        public static int devButtonsContainer = 2131362001;
        public static int distProgress = 2131362010;
        public static int easterEggButton = 2131362024;
        public static int launchScreen = 2131362106;
        public static int navBar = 2131362189;
        public static int paramEdit = 2131362236;
        public static int preprodButton = 2131362261;
        public static int preprodIcon = 2131362262;
        public static int prodButton = 2131362264;
        public static int prodIcon = 2131362265;
        public static int refreshButton = 2131362897;
        public static int rxeVersion = 2131362908;
        public static int screenShotView = 2131362914;
        public static int testCrashButton = 2131363003;
        public static int text = 2131363004;
        public static int waitingView = 2131363060;
        public static int webView = 2131363062;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_hybrid = 2131558428;
        public static int activity_other_web = 2131558429;
        public static int activity_settings = 2131558430;
        public static int data_view = 2131558434;
        public static int launch_screen = 2131558452;
        public static int param_view = 2131558520;
        public static int view_toast = 2131558689;
        public static int view_waiting = 2131558690;

        private layout() {
        }
    }

    public static final class string {
        public static int angularUrl = 2131951681;
        public static int appId = 2131951682;
        public static int apply = 2131951685;
        public static int beta = 2131951686;
        public static int call = 2131951693;
        public static int callback = 2131951694;
        public static int callbackTitle = 2131951695;
        public static int cancel = 2131951696;
        public static int consoleMessageTemplate = 2131951720;
        public static int consoleMessageTitle = 2131951721;
        public static int crashlytics = 2131951724;
        public static int data = 2131951725;
        public static int distInitFailed = 2131951728;
        public static int downloadFailed = 2131951729;
        public static int easterEggButton = 2131951730;
        public static int emptyField = 2131951731;
        public static int hybrid_ok = 2131951749;
        public static int nativeActionNotFoundTitle = 2131951857;
        public static int notImplementedYet = 2131951858;
        public static int onlyOneDwlAtATime = 2131951862;
        public static int param = 2131951863;
        public static int pdfReaderVersionName = 2131951869;
        public static int phenixUrl = 2131951873;
        public static int preprod = 2131951875;
        public static int prod = 2131951876;
        public static int productNotDeclared = 2131951877;
        public static int refreshButton = 2131952323;
        public static int restorationFailure = 2131952324;
        public static int restorationSuccess = 2131952325;
        public static int settings = 2131952330;
        public static int settingsWarnings = 2131952331;
        public static int testCrash = 2131952336;

        private string() {
        }
    }
}
