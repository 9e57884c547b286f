package com.elvavia.pdfreader;

public final class R {
	private R()  {
	}

	public static final class anim {
		private anim()  {
		}

		public static int pdfreader_bottombar_down = 0x7f01002e;
		public static int pdfreader_bottombar_up = 0x7f01002f;
		public static int pdfreader_fade_in = 0x7f010030;
		public static int pdfreader_fade_out = 0x7f010031;
		public static int pdfreader_no_animation = 0x7f010032;
		public static int pdfreader_rotate_indefinitely = 0x7f010033;
		public static int pdfreader_rotate_indefinitely2 = 0x7f010034;
		public static int pdfreader_slide_in_up = 0x7f010035;
		public static int pdfreader_slide_out_down = 0x7f010036;
		public static int pdfreader_slide_up_dialog = 0x7f010037;
		public static int pdfreader_topbar_down = 0x7f010038;
		public static int pdfreader_topbar_up = 0x7f010039;
	}

	public static final class attr {
		private attr()  {
		}

		public static int pdfreader_activityBackgroundColor = 0x7f0403a2;
		public static int pdfreader_menuBarColor = 0x7f0403a3;
	}

	public static final class bool {
		private bool()  {
		}

		public static int delivery_id = 0x7f050003;
		public static int pdfreader_is_smart_phone = 0x7f050008;
	}

	public static final class color {
		private color()  {
		}

		public static int pdfreader_colorAccent = 0x7f0602ea;
		public static int pdfreader_colorPrimary = 0x7f0602eb;
		public static int pdfreader_colorPrimaryDark = 0x7f0602ec;
		public static int pdfreader_disable_gray = 0x7f0602ed;
		public static int pdfreader_loading_wheel = 0x7f0602ee;
		public static int pdfreader_readerBlueGray = 0x7f0602ef;
		public static int pdfreader_readerBlueLight = 0x7f0602f0;
		public static int pdfreader_readerDarkGray = 0x7f0602f1;
		public static int pdfreader_segmentbar_tint = 0x7f0602f2;
		public static int pdfreader_segmentbar_unselect_tint = 0x7f0602f3;
		public static int pdfreader_selectable_ic = 0x7f0602f4;
		public static int pdfreader_selectable_stepper_text_color = 0x7f0602f5;
		public static int pdfreader_stepper_bg = 0x7f0602f6;
		public static int pdfreader_stepper_btn_color = 0x7f0602f7;
		public static int pdfreader_submenubar_color = 0x7f0602f8;
		public static int pdfreader_tab_selector = 0x7f0602f9;
		public static int pdfreader_white = 0x7f0602fa;
		public static int pspdf__color_link_annotation_background = 0x7f060326;
		public static int pspdf__linkAnnotationHighlightBackgroundColor = 0x7f060377;
		public static int pspdf__settings_mode_picker_item_activated = 0x7f06038c;
		public static int pspdf__settings_mode_picker_item_default = 0x7f06038d;
	}

	public static final class dimen {
		private dimen()  {
		}

		public static int pdfreader_accessibility_xml_bar_height = 0x7f070317;
		public static int pdfreader_bottom_sheet_corner_radius = 0x7f070318;
		public static int pdfreader_bottom_sheet_margin = 0x7f070319;
		public static int pdfreader_bottom_sheet_top_padding = 0x7f07031a;
		public static int pdfreader_bottom_text_size = 0x7f07031b;
		public static int pdfreader_cell_height = 0x7f07031c;
		public static int pdfreader_elevation = 0x7f07031d;
		public static int pdfreader_menu_navigation_height = 0x7f07031e;
		public static int pdfreader_splitview_navigation_height = 0x7f07031f;
		public static int pdfreader_stepper_width = 0x7f070320;
		public static int pdfreader_vertical_separator_margin = 0x7f070321;
	}

	public static final class drawable {
		private drawable()  {
		}

		public static int pdfreader_badge = 0x7f080109;
		public static int pdfreader_bg_bottom_sheet_dialog_fragment = 0x7f08010a;
		public static int pdfreader_ic_accessibility = 0x7f08010b;
		public static int pdfreader_ic_dys = 0x7f08010c;
		public static int pdfreader_ic_favoris = 0x7f08010d;
		public static int pdfreader_ic_fontsize = 0x7f08010e;
		public static int pdfreader_ic_search = 0x7f08010f;
		public static int pdfreader_ic_share = 0x7f080110;
		public static int pdfreader_ic_toc_close = 0x7f080111;
		public static int pdfreader_ic_toc_close_filtered = 0x7f080112;
		public static int pdfreader_ic_tts = 0x7f080113;
		public static int pdfreader_lecteur_arrow_down = 0x7f080114;
		public static int pdfreader_lecteur_picto_about = 0x7f080115;
		public static int pdfreader_lecteur_picto_article_view = 0x7f080116;
		public static int pdfreader_lecteur_picto_bookmark = 0x7f080117;
		public static int pdfreader_lecteur_picto_help = 0x7f080118;
		public static int pdfreader_lecteur_picto_magazine_view = 0x7f080119;
		public static int pdfreader_lecteur_picto_menu = 0x7f08011a;
		public static int pdfreader_lecteur_picto_parametres = 0x7f08011b;
		public static int pdfreader_lecteur_picto_split_view = 0x7f08011c;
		public static int pdfreader_lecteur_picto_summary_view = 0x7f08011d;
		public static int pdfreader_lecteur_see_bonus = 0x7f08011e;
		public static int pdfreader_logo_elvavia = 0x7f08011f;
		public static int pdfreader_logo_elvavia_splashscreen = 0x7f080120;
		public static int pdfreader_placeholder_thumbs = 0x7f080121;
		public static int pdfreader_popup = 0x7f080122;
		public static int pdfreader_rect_white = 0x7f080123;
		public static int pdfreader_rect_whiteround_rect_white = 0x7f080124;
		public static int pdfreader_semicircle1 = 0x7f080125;
		public static int pdfreader_semicircle2 = 0x7f080126;
		public static int pdfreader_tab_background = 0x7f080127;
		public static int pdfreader_tab_background_selected = 0x7f080128;
		public static int pdfreader_tab_layout_background = 0x7f080129;
		public static int pdfreader_tab_layout_selector = 0x7f08012a;
	}

	public static final class id {
		private id()  {
		}

		public static int a_minus = 0x7f0a000e;
		public static int a_plus = 0x7f0a000f;
		public static int about = 0x7f0a0010;
		public static int accessibility_pdf_separator = 0x7f0a0033;
		public static int article_container = 0x7f0a005e;
		public static int badge = 0x7f0a0066;
		public static int blur = 0x7f0a006f;
		public static int bonus = 0x7f0a0071;
		public static int bottomBar = 0x7f0a0073;
		public static int bottom_container = 0x7f0a0074;
		public static int brightnessBar = 0x7f0a0079;
		public static int brightnessContainer = 0x7f0a007a;
		public static int btnAll = 0x7f0a0080;
		public static int btnArticle = 0x7f0a0081;
		public static int btnBonus = 0x7f0a0082;
		public static int btnBookmark = 0x7f0a0083;
		public static int btnPDF = 0x7f0a0084;
		public static int btnSplitView = 0x7f0a0085;
		public static int btnToc = 0x7f0a0086;
		public static int btn_accessibility = 0x7f0a0087;
		public static int btn_bookmark = 0x7f0a0088;
		public static int btn_close = 0x7f0a0089;
		public static int btn_close_popup = 0x7f0a008a;
		public static int btn_search = 0x7f0a008b;
		public static int btn_shared = 0x7f0a008c;
		public static int cancel = 0x7f0a0090;
		public static int center = 0x7f0a0096;
		public static int circle1 = 0x7f0a00a2;
		public static int circle2 = 0x7f0a00a3;
		public static int close = 0x7f0a00a9;
		public static int container = 0x7f0a00af;
		public static int container_btn_bookmark = 0x7f0a00b0;
		public static int container_for_webview = 0x7f0a00b1;
		public static int container_help = 0x7f0a00b2;
		public static int container_loading = 0x7f0a00b3;
		public static int container_toc = 0x7f0a00b4;
		public static int containerimage = 0x7f0a00b5;
		public static int coordinator = 0x7f0a00ba;
		public static int delete = 0x7f0a00c9;
		public static int edit = 0x7f0a00ea;
		public static int fav = 0x7f0a00f8;
		public static int guide1 = 0x7f0a0111;
		public static int guide2 = 0x7f0a0112;
		public static int guide3 = 0x7f0a0113;
		public static int guide4 = 0x7f0a0114;
		public static int guideBadge = 0x7f0a0115;
		public static int guideline2 = 0x7f0a0116;
		public static int help = 0x7f0a0118;
		public static int helpRootView = 0x7f0a0119;
		public static int imageView = 0x7f0a012a;
		public static int img_dys = 0x7f0a012b;
		public static int img_font_size = 0x7f0a012c;
		public static int label = 0x7f0a0138;
		public static int layout_toc = 0x7f0a013c;
		public static int legend = 0x7f0a0140;
		public static int lightMax = 0x7f0a0142;
		public static int lightMin = 0x7f0a0143;
		public static int mask = 0x7f0a014e;
		public static int menu = 0x7f0a0169;
		public static int mybookmark = 0x7f0a018c;
		public static int option = 0x7f0a01b1;
		public static int pdf_accessibility = 0x7f0a01c4;
		public static int pdf_container = 0x7f0a01c5;
		public static int pdfreader_bottom_bar = 0x7f0a01c6;
		public static int pdfreader_shadow_container = 0x7f0a01c7;
		public static int pdfreader_splitview_toolbar = 0x7f0a01c8;
		public static int pdfreader_stepper = 0x7f0a01c9;
		public static int pdfreader_tool_bar = 0x7f0a01ca;
		public static int pdfreader_xml_accessibility = 0x7f0a01cb;
		public static int pspdf__theme_container = 0x7f0a0415;
		public static int pspdf__theme_default_button = 0x7f0a0416;
		public static int pspdf__theme_header = 0x7f0a0417;
		public static int pspdf__theme_night_button = 0x7f0a0419;
		public static int readerRootView = 0x7f0a044d;
		public static int recyclerView = 0x7f0a044f;
		public static int root = 0x7f0a0458;
		public static int searchModularView = 0x7f0a0468;
		public static int search_clear_btn = 0x7f0a046c;
		public static int segmentControl = 0x7f0a0476;
		public static int segmentControlContainer = 0x7f0a0477;
		public static int separator1 = 0x7f0a047b;
		public static int separator2 = 0x7f0a047c;
		public static int separator5 = 0x7f0a047d;
		public static int settingsMode = 0x7f0a047e;
		public static int sheetRootView = 0x7f0a0481;
		public static int splitViewRootView = 0x7f0a0493;
		public static int stepper_container = 0x7f0a04a4;
		public static int swipe_container = 0x7f0a04aa;
		public static int switch_dys = 0x7f0a04ac;
		public static int thumbnail = 0x7f0a04cc;
		public static int tocRootView = 0x7f0a04d1;
		public static int toolBar = 0x7f0a04d3;
		public static int toolbar_title = 0x7f0a04d4;
		public static int topBar = 0x7f0a04d6;
		public static int top_container = 0x7f0a04d8;
		public static int tts = 0x7f0a04e3;
		public static int version = 0x7f0a04e9;
		public static int web_image_container = 0x7f0a04f7;
		public static int webview = 0x7f0a04f8;
		public static int xmlAccessibilityDysContainer = 0x7f0a0503;
		public static int xmlAccessibilitySizeContainer = 0x7f0a0504;
		public static int xmlAccessibilityTTSContainer = 0x7f0a0505;
	}

	public static final class integer {
		private integer()  {
		}

		public static int pdfreader_bar_animation_duration = 0x7f0b0043;
		public static int pdfreader_number_of_row = 0x7f0b0044;
		public static int pdfreader_transition_duration = 0x7f0b0045;
	}

	public static final class layout {
		private layout()  {
		}

		public static int pdfreader_about = 0x7f0d0079;
		public static int pdfreader_accessibility_mode_pdf = 0x7f0d007a;
		public static int pdfreader_accessibility_mode_xml = 0x7f0d007b;
		public static int pdfreader_accessibility_xml_font = 0x7f0d007c;
		public static int pdfreader_accessibility_xml_size = 0x7f0d007d;
		public static int pdfreader_activity_help = 0x7f0d007e;
		public static int pdfreader_activity_image = 0x7f0d007f;
		public static int pdfreader_activity_loading_reader = 0x7f0d0080;
		public static int pdfreader_activity_reader = 0x7f0d0081;
		public static int pdfreader_activity_split_view = 0x7f0d0082;
		public static int pdfreader_activity_toc = 0x7f0d0083;
		public static int pdfreader_bottom_sheet_dialog_fragment = 0x7f0d0084;
		public static int pdfreader_bottombar = 0x7f0d0085;
		public static int pdfreader_filtered_toc = 0x7f0d0086;
		public static int pdfreader_fragment_article = 0x7f0d0087;
		public static int pdfreader_fragment_pdf = 0x7f0d0088;
		public static int pdfreader_item_rxe = 0x7f0d0089;
		public static int pdfreader_item_splitview = 0x7f0d008a;
		public static int pdfreader_layout_toc = 0x7f0d008b;
		public static int pdfreader_menu_navigation = 0x7f0d008c;
		public static int pdfreader_search_view = 0x7f0d008d;
		public static int pdfreader_setting_menu = 0x7f0d008e;
		public static int pdfreader_shadow_toolbar = 0x7f0d008f;
		public static int pdfreader_splitview_navigation = 0x7f0d0090;
		public static int pdfreader_stepper = 0x7f0d0091;
		public static int pdfreader_toolbar = 0x7f0d0092;
	}

	public static final class menu {
		private menu()  {
		}

		public static int pdfreader_article_menu = 0x7f0f0000;
		public static int pdfreader_filtered_toc_menu = 0x7f0f0001;
		public static int pdfreader_pdf_menu = 0x7f0f0002;
		public static int pdfreader_splitview_delete_menu = 0x7f0f0003;
		public static int pdfreader_splitview_menu = 0x7f0f0004;
	}

	public static final class string {
		private string()  {
		}

		public static int A_MINUS = 0x7f130000;
		public static int A_PLUS = 0x7f130001;
		public static int READER_ABOUT = 0x7f130008;
		public static int READER_ABOUT_CLOSE = 0x7f130009;
		public static int READER_ACCESSIBILITY = 0x7f13000a;
		public static int READER_BACK = 0x7f13000b;
		public static int READER_BOOKMARK = 0x7f13000c;
		public static int READER_CLEAR = 0x7f13000d;
		public static int READER_DELETE = 0x7f13000e;
		public static int READER_EDIT = 0x7f13000f;
		public static int READER_FILTERED_TOC_TITLE = 0x7f130010;
		public static int READER_FIRST_OPEN = 0x7f130011;
		public static int READER_HELP = 0x7f130012;
		public static int READER_HELP_URL = 0x7f130013;
		public static int READER_MYBOOKMARK = 0x7f130014;
		public static int READER_NO = 0x7f130015;
		public static int READER_PAGE = 0x7f130016;
		public static int READER_PAGES = 0x7f130017;
		public static int READER_REMOVE_BOOKMARK = 0x7f130018;
		public static int READER_SEARCH = 0x7f130019;
		public static int READER_SEGMENTCONTROL_ALL = 0x7f13001a;
		public static int READER_SEGMENTCONTROL_ARTICLE = 0x7f13001b;
		public static int READER_SEGMENTCONTROL_BONUS = 0x7f13001c;
		public static int READER_SEGMENTCONTROL_BOOKMARK = 0x7f13001d;
		public static int READER_SEGMENTCONTROL_PAGE = 0x7f13001e;
		public static int READER_SETTINGS = 0x7f13001f;
		public static int READER_SHARED = 0x7f130020;
		public static int READER_SUMMARY = 0x7f130021;
		public static int READER_TERMINATE = 0x7f130022;
		public static int READER_TEXTSIZE = 0x7f130023;
		public static int READER_YES = 0x7f130024;
		public static int menu_vertical = 0x7f1300b2;
		public static int texttospeechdescription = 0x7f1302d1;
	}

	public static final class style {
		private style()  {
		}

		public static int BaseBottomSheetDialog = 0x7f140120;
		public static int BottomBarBordelessButtonStyle = 0x7f140122;
		public static int BottomSheet = 0x7f140123;
		public static int BottomSheetDialogTheme = 0x7f140124;
		public static int DialogTheme = 0x7f140128;
		public static int LowerCaseButton = 0x7f140129;
		public static int LowerCaseButtonTextAppearanceTab = 0x7f14012a;
		public static int ReaderActionButtonOverflow = 0x7f1401dc;
		public static int ReaderTheme = 0x7f1401dd;
		public static int ReaderTheme_Reader = 0x7f1401de;
		public static int ReaderTheme_Reader_FullScreen = 0x7f1401df;
		public static int Reader_SeekBar = 0x7f1401db;
		public static int ToolbarStyle = 0x7f140384;
	}
}
