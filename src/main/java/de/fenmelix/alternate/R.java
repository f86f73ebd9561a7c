package de.fenmelix.alternate;

public final class R {
	public static final class anim {
		public static final int slide_in_right = 0x7f0c0000;
		public static final int slide_out_left = 0x7f0c0001;
	}
	public static final class array {
		public static final int popup_entries = 0x7f040000;
		public static final int wishlist_list_popup = 0x7f040001;
	}
	public static final class attr {
		public static final int adSize = 0x7f010000;
		public static final int adSizes = 0x7f010001;
		public static final int adUnitId = 0x7f010002;
		public static final int cameraBearing = 0x7f010004;
		public static final int cameraTargetLat = 0x7f010005;
		public static final int cameraTargetLng = 0x7f010006;
		public static final int cameraTilt = 0x7f010007;
		public static final int cameraZoom = 0x7f010008;
		public static final int centerTitle = 0x7f010013;
		public static final int leftTitle = 0x7f010011;
		public static final int mapType = 0x7f010003;
		public static final int rightTitle = 0x7f010012;
		public static final int titleIcon = 0x7f010014;
		public static final int uiCompass = 0x7f010009;
		public static final int uiRotateGestures = 0x7f01000a;
		public static final int uiScrollGestures = 0x7f01000b;
		public static final int uiTiltGestures = 0x7f01000c;
		public static final int uiZoomControls = 0x7f01000d;
		public static final int uiZoomGestures = 0x7f01000e;
		public static final int useViewLifecycle = 0x7f01000f;
		public static final int zOrderOnTop = 0x7f010010;
	}
	public static final class color {
		public static final int AlternateRed = 0x7f050000;
		public static final int CartPatchBorder = 0x7f050001;
		public static final int ClickableClickBackground = 0x7f050002;
		public static final int PriceRed = 0x7f050003;
		public static final int TextGrey = 0x7f050004;
		public static final int btn_red = 0x7f05000f;
		public static final int common_action_bar_splitter = 0x7f050005;
		public static final int common_signin_btn_dark_text_default = 0x7f050006;
		public static final int common_signin_btn_dark_text_disabled = 0x7f050007;
		public static final int common_signin_btn_dark_text_focused = 0x7f050008;
		public static final int common_signin_btn_dark_text_pressed = 0x7f050009;
		public static final int common_signin_btn_default_background = 0x7f05000a;
		public static final int common_signin_btn_light_text_default = 0x7f05000b;
		public static final int common_signin_btn_light_text_disabled = 0x7f05000c;
		public static final int common_signin_btn_light_text_focused = 0x7f05000d;
		public static final int common_signin_btn_light_text_pressed = 0x7f05000e;
		public static final int common_signin_btn_text_dark = 0x7f050010;
		public static final int common_signin_btn_text_light = 0x7f050011;
	}
	public static final class dimen {
		public static final int textLabelSmall = 0x7f060000;
		public static final int textLarge = 0x7f060001;
		public static final int textMedium = 0x7f060002;
		public static final int textMediumLarge = 0x7f060003;
		public static final int textSmall = 0x7f060004;
	}
	public static final class drawable {
		public static final int a = 0x7f020000;
		public static final int ap = 0x7f020001;
		public static final int app = 0x7f020002;
		public static final int appp = 0x7f020003;
		public static final int b = 0x7f020004;
		public static final int border_grey_transparent = 0x7f020005;
		public static final int border_red_transparent = 0x7f020006;
		public static final int btn_bg_transparent = 0x7f020007;
		public static final int btn_dropdown = 0x7f020008;
		public static final int btn_dropdown_disabled = 0x7f020009;
		public static final int btn_dropdown_disabled_focused = 0x7f02000a;
		public static final int btn_dropdown_normal = 0x7f02000b;
		public static final int btn_dropdown_pressed = 0x7f02000c;
		public static final int btn_dropdown_selected = 0x7f02000d;
		public static final int btn_icon_bg = 0x7f02000e;
		public static final int btn_normal_clickable = 0x7f020058;
		public static final int btn_red = 0x7f02000f;
		public static final int btn_red_default = 0x7f020010;
		public static final int btn_red_focused = 0x7f020011;
		public static final int btn_red_selected = 0x7f020012;
		public static final int c = 0x7f020013;
		public static final int cart_patch = 0x7f020014;
		public static final int checkout_box = 0x7f020015;
		public static final int clickable = 0x7f020016;
		public static final int common_signin_btn_icon_dark = 0x7f020017;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020018;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020019;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02001a;
		public static final int common_signin_btn_icon_disabled_light = 0x7f02001b;
		public static final int common_signin_btn_icon_focus_dark = 0x7f02001c;
		public static final int common_signin_btn_icon_focus_light = 0x7f02001d;
		public static final int common_signin_btn_icon_light = 0x7f02001e;
		public static final int common_signin_btn_icon_normal_dark = 0x7f02001f;
		public static final int common_signin_btn_icon_normal_light = 0x7f020020;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f020021;
		public static final int common_signin_btn_icon_pressed_light = 0x7f020022;
		public static final int common_signin_btn_text_dark = 0x7f020023;
		public static final int common_signin_btn_text_disabled_dark = 0x7f020024;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020025;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f020026;
		public static final int common_signin_btn_text_disabled_light = 0x7f020027;
		public static final int common_signin_btn_text_focus_dark = 0x7f020028;
		public static final int common_signin_btn_text_focus_light = 0x7f020029;
		public static final int common_signin_btn_text_light = 0x7f02002a;
		public static final int common_signin_btn_text_normal_dark = 0x7f02002b;
		public static final int common_signin_btn_text_normal_light = 0x7f02002c;
		public static final int common_signin_btn_text_pressed_dark = 0x7f02002d;
		public static final int common_signin_btn_text_pressed_light = 0x7f02002e;
		public static final int d = 0x7f02002f;
		public static final int divider = 0x7f020030;
		public static final int e = 0x7f020031;
		public static final int edit_text = 0x7f020032;
		public static final int edit_text_error = 0x7f020033;
		public static final int f = 0x7f020034;
		public static final int g = 0x7f020035;
		public static final int header = 0x7f020036;
		public static final int ic_action_search = 0x7f020037;
		public static final int ic_barcode = 0x7f020038;
		public static final int ic_cart = 0x7f020039;
		public static final int ic_launcher = 0x7f02003a;
		public static final int ic_menu_filter = 0x7f02003b;
		public static final int ic_menu_sort_by_size = 0x7f02003c;
		public static final int ic_plusone_medium_off_client = 0x7f02003d;
		public static final int ic_plusone_small_off_client = 0x7f02003e;
		public static final int ic_plusone_standard_off_client = 0x7f02003f;
		public static final int ic_plusone_tall_off_client = 0x7f020040;
		public static final int ic_popup_close = 0x7f020041;
		public static final int ic_popup_close2 = 0x7f020042;
		public static final int ic_popup_open = 0x7f020043;
		public static final int listing_disclosure_indicator = 0x7f020044;
		public static final int logo = 0x7f020045;
		public static final int logo2 = 0x7f020046;
		public static final int no_pic_big = 0x7f020047;
		public static final int no_pic_small = 0x7f020048;
		public static final int outlet_badge = 0x7f020049;
		public static final int stars_0 = 0x7f02004a;
		public static final int stars_1 = 0x7f02004b;
		public static final int stars_2 = 0x7f02004c;
		public static final int stars_3 = 0x7f02004d;
		public static final int stars_4 = 0x7f02004e;
		public static final int stars_5 = 0x7f02004f;
		public static final int textfield_default = 0x7f020050;
		public static final int textfield_disabled = 0x7f020051;
		public static final int textfield_disabled_selected = 0x7f020052;
		public static final int textfield_error = 0x7f020053;
		public static final int textfield_error_selected = 0x7f020054;
		public static final int textfield_selected = 0x7f020055;
		public static final int top_bg = 0x7f020056;
		public static final int tree_item_new_badge = 0x7f020057;
	}
	public static final class id {
		public static final int address_addOn = 0x7f0b00be;
		public static final int address_city = 0x7f0b00c0;
		public static final int address_firstname = 0x7f0b00ba;
		public static final int address_lastname = 0x7f0b00bb;
		public static final int address_salutation = 0x7f0b00b9;
		public static final int address_street = 0x7f0b00bc;
		public static final int address_streetNo = 0x7f0b00bd;
		public static final int address_zip = 0x7f0b00bf;
		public static final int bigpic_pager = 0x7f0b00e1;
		public static final int cart_btnCheckout = 0x7f0b0006;
		public static final int cart_btnContinue = 0x7f0b00da;
		public static final int cart_container = 0x7f0b0005;
		public static final int cart_emptyHint = 0x7f0b000b;
		public static final int cart_item_availability = 0x7f0b0089;
		public static final int cart_item_btnMinus = 0x7f0b008e;
		public static final int cart_item_btnPlus = 0x7f0b008f;
		public static final int cart_item_count = 0x7f0b0090;
		public static final int cart_item_data = 0x7f0b0083;
		public static final int cart_item_deliveryUntil = 0x7f0b008a;
		public static final int cart_item_image = 0x7f0b0084;
		public static final int cart_item_manufacturer = 0x7f0b0086;
		public static final int cart_item_name = 0x7f0b0087;
		public static final int cart_item_outlet_badge = 0x7f0b0085;
		public static final int cart_item_singlePrice = 0x7f0b0091;
		public static final int cart_item_subtitle = 0x7f0b0088;
		public static final int cart_item_summary = 0x7f0b008c;
		public static final int cart_item_totalPrice = 0x7f0b008d;
		public static final int cart_item_spinner = 0x7f0b008b;
		public static final int cart_list = 0x7f0b0008;
		public static final int cart_spinner = 0x7f0b000a;
		public static final int cart_title = 0x7f0b00d9;
		public static final int cart_totalPrice = 0x7f0b0009;
		public static final int checkout_address_billing_container = 0x7f0b0019;
		public static final int checkout_address_shipping_container = 0x7f0b001a;
		public static final int checkout_address_shipping_given = 0x7f0b001b;
		public static final int checkout_address_shipping_not_given = 0x7f0b001c;
		public static final int checkout_btnSubmit = 0x7f0b0020;
		public static final int checkout_cod_costs = 0x7f0b0011;
		public static final int checkout_cod_costs_container = 0x7f0b0010;
		public static final int checkout_container = 0x7f0b000c;
		public static final int checkout_dlg_shipping_address_city = 0x7f0b0080;
		public static final int checkout_dlg_shipping_address_female = 0x7f0b0078;
		public static final int checkout_dlg_shipping_address_firstname = 0x7f0b007a;
		public static final int checkout_dlg_shipping_address_genderRadios = 0x7f0b0077;
		public static final int checkout_dlg_shipping_address_lastname = 0x7f0b007b;
		public static final int checkout_dlg_shipping_address_male = 0x7f0b0079;
		public static final int checkout_dlg_shipping_address_street = 0x7f0b007c;
		public static final int checkout_dlg_shipping_address_streetAddOn = 0x7f0b007e;
		public static final int checkout_dlg_shipping_address_streetNo = 0x7f0b007d;
		public static final int checkout_dlg_shipping_address_zip = 0x7f0b007f;
		public static final int checkout_gtcHint = 0x7f0b001f;
		public static final int checkout_handling_fee = 0x7f0b0013;
		public static final int checkout_handling_fee_container = 0x7f0b0012;
		public static final int checkout_item_availability = 0x7f0b0098;
		public static final int checkout_item_count = 0x7f0b009c;
		public static final int checkout_item_data = 0x7f0b0092;
		public static final int checkout_item_deliveryUntil = 0x7f0b0099;
		public static final int checkout_item_image = 0x7f0b0093;
		public static final int checkout_item_manufacturer = 0x7f0b0095;
		public static final int checkout_item_name = 0x7f0b0096;
		public static final int checkout_item_outlet_badge = 0x7f0b0094;
		public static final int checkout_item_singlePrice = 0x7f0b009d;
		public static final int checkout_item_subtitle = 0x7f0b0097;
		public static final int checkout_item_summary = 0x7f0b009a;
		public static final int checkout_item_totalPrice = 0x7f0b009b;
		public static final int checkout_list = 0x7f0b000d;
		public static final int checkout_payment_select = 0x7f0b0018;
		public static final int checkout_pickupTime_select = 0x7f0b0017;
		public static final int checkout_remarks = 0x7f0b001e;
		public static final int checkout_remarks_container = 0x7f0b001d;
		public static final int checkout_shippingSum = 0x7f0b000f;
		public static final int checkout_shipping_select = 0x7f0b0016;
		public static final int checkout_spinner = 0x7f0b0021;
		public static final int checkout_totalSum = 0x7f0b0014;
		public static final int checkout_vatContainer = 0x7f0b0015;
		public static final int checkout_vatitem_price = 0x7f0b00a0;
		public static final int checkout_vatitem_text = 0x7f0b009f;
		public static final int checkout_wareSum = 0x7f0b000e;
		public static final int detail_availability = 0x7f0b0028;
		public static final int detail_badge = 0x7f0b002e;
		public static final int detail_basePrice = 0x7f0b002b;
		public static final int detail_bigpic = 0x7f0b002d;
		public static final int detail_btnCart = 0x7f0b003c;
		public static final int detail_btnCartGreen_wrap = 0x7f0b00e5;
		public static final int detail_btnCartRed_wrap = 0x7f0b00e4;
		public static final int detail_btnRecomment = 0x7f0b0025;
		public static final int detail_btnWishlist = 0x7f0b003d;
		public static final int detail_bulletPoint1 = 0x7f0b00e6;
		public static final int detail_bulletPoint2 = 0x7f0b00e7;
		public static final int detail_bulletPoint3 = 0x7f0b00e8;
		public static final int detail_container = 0x7f0b0022;
		public static final int detail_deliveryUntil = 0x7f0b0029;
		public static final int detail_detailText = 0x7f0b003f;
		public static final int detail_ee2015 = 0x7f0b0034;
		public static final int detail_name = 0x7f0b0024;
		public static final int detail_outlet_badge = 0x7f0b002f;
		public static final int detail_picContainer = 0x7f0b002c;
		public static final int detail_picText = 0x7f0b0032;
		public static final int detail_price = 0x7f0b002a;
		public static final int detail_regulationText = 0x7f0b0041;
		public static final int detail_smallpic1 = 0x7f0b0030;
		public static final int detail_smallpic2 = 0x7f0b0031;
		public static final int detail_specialDeliveryText = 0x7f0b0040;
		public static final int detail_spinner = 0x7f0b0042;
		public static final int detail_strikeThroughPrice = 0x7f0b0027;
		public static final int detail_subtitle = 0x7f0b0026;
		public static final int detail_teaserText = 0x7f0b003e;
		public static final int detail_tilePic = 0x7f0b00b1;
		public static final int detail_top = 0x7f0b0023;
		public static final int details_noratings = 0x7f0b0037;
		public static final int details_productTiles = 0x7f0b0035;
		public static final int details_ratings = 0x7f0b0038;
		public static final int details_ratingsContainer = 0x7f0b0036;
		public static final int details_ratingsCount = 0x7f0b003b;
		public static final int details_ratingsLabel = 0x7f0b0039;
		public static final int details_ratingsStars = 0x7f0b003a;
		public static final int details_specialActionText = 0x7f0b0033;
		public static final int details_tilesScrollItemContainer = 0x7f0b00d5;
		public static final int details_tilesScroller = 0x7f0b00d4;
		public static final int divider1 = 0x7f0b009e;
		public static final int dlg_checkout_remarks_btnOK = 0x7f0b0075;
		public static final int dlg_checkout_remarks_btnRemove = 0x7f0b0076;
		public static final int dlg_checkout_remarks_text = 0x7f0b0074;
		public static final int dlg_checkout_shipping_address_btnOK = 0x7f0b0081;
		public static final int dlg_checkout_shipping_address_btnRemove = 0x7f0b0082;
		public static final int dlg_checkout_title = 0x7f0b00db;
		public static final int dlg_imgage_big_spinner = 0x7f0b0043;
		public static final int dlg_imgage_big_web = 0x7f0b0044;
		public static final int dlg_login_title = 0x7f0b00dd;
		public static final int dlg_register_title = 0x7f0b00de;
		public static final int dlg_static_title = 0x7f0b00dc;
		public static final int dlg_title_icon = 0x7f0b00ec;
		public static final int dlg_wishlist_title = 0x7f0b00df;
		public static final int ee2015_arrow = 0x7f0b00ce;
		public static final int ee2015_datasheetLink = 0x7f0b00cf;
		public static final int ee2015_divider = 0x7f0b00cd;
		public static final int filter_checkButton = 0x7f0b00a3;
		public static final int grp_child = 0x7f0b00a2;
		public static final int highlight = 0x7f0b00c7;
		public static final int hybrid = 0x7f0b0000;
		public static final int imageView1 = 0x7f0b006b;
		public static final int inc_reload_btn = 0x7f0b00d1;
		public static final int inc_reload_spinner = 0x7f0b00d0;
		public static final int include1 = 0x7f0b0067;
		public static final int listing_filterBtn = 0x7f0b0045;
		public static final int listing_item_availability = 0x7f0b00ac;
		public static final int listing_item_data = 0x7f0b00a4;
		public static final int listing_item_image = 0x7f0b00a5;
		public static final int listing_item_manufacturer = 0x7f0b00a7;
		public static final int listing_item_name = 0x7f0b00aa;
		public static final int listing_item_outlet_badge = 0x7f0b00a6;
		public static final int listing_item_price = 0x7f0b00ad;
		public static final int listing_item_ratingsCount = 0x7f0b00a8;
		public static final int listing_item_ratingsStars = 0x7f0b00a9;
		public static final int listing_item_spinner = 0x7f0b00ae;
		public static final int listing_item_strikeprice = 0x7f0b00e0;
		public static final int listing_item_subtitle = 0x7f0b00ab;
		public static final int listing_list = 0x7f0b0048;
		public static final int listing_name = 0x7f0b0047;
		public static final int listing_no_result = 0x7f0b004a;
		public static final int listing_sortBtn = 0x7f0b0046;
		public static final int listing_spinner = 0x7f0b0049;
		public static final int login_btnLogin = 0x7f0b004d;
		public static final int login_btnRegister = 0x7f0b004e;
		public static final int login_inputLoginname = 0x7f0b004b;
		public static final int login_inputPassword = 0x7f0b004c;
		public static final int menu_settings = 0x7f0b00d6;
		public static final int no_pic_big = 0x7f0b00e2;
		public static final int none = 0x7f0b0001;
		public static final int normal = 0x7f0b0002;
		public static final int pageIndicator = 0x7f0b00e3;
		public static final int part_content_grid = 0x7f0b00d7;
		public static final int part_top_btn_cart = 0x7f0b00c2;
		public static final int part_top_btn_search = 0x7f0b00c4;
		public static final int part_top_cart_patch = 0x7f0b00c3;
		public static final int part_top_logo = 0x7f0b00c1;
		public static final int part_top_popup_open_indicator = 0x7f0b00c5;
		public static final int part_tree_list = 0x7f0b00c8;
		public static final int payment_paypal_spinner = 0x7f0b0051;
		public static final int payment_paypal_webview = 0x7f0b0050;
		public static final int popup_filter_list = 0x7f0b00ca;
		public static final int popup_list = 0x7f0b00c9;
		public static final int prodpic_pic = 0x7f0b00af;
		public static final int prodpic_picText = 0x7f0b0053;
		public static final int prodpic_spinner = 0x7f0b00b0;
		public static final int prodpics_gallery = 0x7f0b0052;
		public static final int ratings_item_date = 0x7f0b00b4;
		public static final int ratings_item_item_stars = 0x7f0b00b2;
		public static final int ratings_item_text = 0x7f0b00b5;
		public static final int ratings_item_username = 0x7f0b00b3;
		public static final int ratings_list = 0x7f0b0054;
		public static final int ratings_spinner = 0x7f0b0055;
		public static final int registration_btnSubmit = 0x7f0b0065;
		public static final int registration_city = 0x7f0b0063;
		public static final int registration_email = 0x7f0b0057;
		public static final int registration_female = 0x7f0b005b;
		public static final int registration_firstname = 0x7f0b005d;
		public static final int registration_genderRadios = 0x7f0b005a;
		public static final int registration_gtcHint = 0x7f0b0066;
		public static final int registration_lastname = 0x7f0b005e;
		public static final int registration_male = 0x7f0b005c;
		public static final int registration_password1 = 0x7f0b0058;
		public static final int registration_password2 = 0x7f0b0059;
		public static final int registration_phone = 0x7f0b0064;
		public static final int registration_street = 0x7f0b005f;
		public static final int registration_streetAddOn = 0x7f0b0061;
		public static final int registration_streetNo = 0x7f0b0060;
		public static final int registration_zip = 0x7f0b0062;
		public static final int row_name = 0x7f0b00a1;
		public static final int satellite = 0x7f0b0003;
		public static final int scrollView1 = 0x7f0b0056;
		public static final int search_btn_barcode = 0x7f0b006a;
		public static final int search_btn_go = 0x7f0b0069;
		public static final int search_input = 0x7f0b0068;
		public static final int search_result_list = 0x7f0b006d;
		public static final int search_result_spinner = 0x7f0b006e;
		public static final int search_result_title = 0x7f0b006c;
		public static final int static_web_spinner = 0x7f0b0070;
		public static final int static_web_webview = 0x7f0b006f;
		public static final int terrain = 0x7f0b0004;
		public static final int text = 0x7f0b00b6;
		public static final int textView1 = 0x7f0b0007;
		public static final int textView2 = 0x7f0b004f;
		public static final int title = 0x7f0b00e9;
		public static final int titleLeft = 0x7f0b00ea;
		public static final int titleRight = 0x7f0b00eb;
		public static final int tree_item_name = 0x7f0b00b7;
		public static final int tree_item_new_badge = 0x7f0b00b8;
		public static final int tree_name = 0x7f0b00c6;
		public static final int view_cacheable_image_image = 0x7f0b00cc;
		public static final int view_cacheable_image_spinner = 0x7f0b00cb;
		public static final int view_product_highlight_image = 0x7f0b00d3;
		public static final int view_product_highlight_spinner = 0x7f0b00d2;
		public static final int wishlist_empty = 0x7f0b0073;
		public static final int wishlist_list = 0x7f0b0071;
		public static final int wishlist_spinner = 0x7f0b0072;
		public static final int zacken = 0x7f0b00d8;
	}
	public static final class integer {
		public static final int google_play_services_version = 0x7f070000;
	}
	public static final class layout {
		public static final int activity_cart = 0x7f030000;
		public static final int activity_checkout = 0x7f030001;
		public static final int activity_detail = 0x7f030002;
		public static final int activity_home = 0x7f030003;
		public static final int activity_image_zoom = 0x7f030004;
		public static final int activity_listing = 0x7f030005;
		public static final int activity_login = 0x7f030006;
		public static final int activity_payment_paypal = 0x7f030007;
		public static final int activity_prodpics = 0x7f030008;
		public static final int activity_productlist = 0x7f03002a;
		public static final int activity_ratings = 0x7f030009;
		public static final int activity_registration = 0x7f03000a;
		public static final int activity_search = 0x7f03000b;
		public static final int activity_search_result = 0x7f03000c;
		public static final int activity_splash = 0x7f030029;
		public static final int activity_static_web = 0x7f03000d;
		public static final int activity_tree = 0x7f03000e;
		public static final int activity_wishlist = 0x7f03000f;
		public static final int dlg_cart = 0x7f03002b;
		public static final int dlg_checkout = 0x7f03002c;
		public static final int dlg_checkout_remarks = 0x7f030010;
		public static final int dlg_checkout_shipping_address = 0x7f030011;
		public static final int dlg_image_big = 0x7f03002d;
		public static final int dlg_login = 0x7f03002e;
		public static final int dlg_payment_paypal = 0x7f03002f;
		public static final int dlg_registration = 0x7f030030;
		public static final int dlg_static_web = 0x7f030031;
		public static final int dlg_wishlist = 0x7f030032;
		public static final int item_cart = 0x7f030012;
		public static final int item_checkout = 0x7f030013;
		public static final int item_checkout_vat = 0x7f030014;
		public static final int item_filter_group = 0x7f030015;
		public static final int item_filter_group_item = 0x7f030016;
		public static final int item_grid = 0x7f030033;
		public static final int item_listing = 0x7f030017;
		public static final int item_popup = 0x7f030018;
		public static final int item_prodpic = 0x7f030019;
		public static final int item_product_tile = 0x7f03001a;
		public static final int item_rating = 0x7f03001b;
		public static final int item_select = 0x7f03001c;
		public static final int item_tree = 0x7f03001d;
		public static final int part_address_view = 0x7f03001e;
		public static final int part_content_detail = 0x7f030034;
		public static final int part_content_detail_portrait = 0x7f030035;
		public static final int part_dlg_title = 0x7f030036;
		public static final int part_top = 0x7f03001f;
		public static final int part_tree = 0x7f030020;
		public static final int popup = 0x7f030021;
		public static final int popup_filter = 0x7f030022;
		public static final int popup_navigation = 0x7f030023;
		public static final int view_cacheable_image = 0x7f030024;
		public static final int view_ee2015 = 0x7f030025;
		public static final int view_navigation_tree_part_reload = 0x7f030026;
		public static final int view_product_highlight = 0x7f030027;
		public static final int view_product_tiles = 0x7f030028;
	}
	public static final class menu {
		public static final int activity_categories = 0x7f0a0000;
	}
	public static final class string {
		public static final int NEW = 0x7f080000;
		public static final int alert_backend_unavailable_btnCancel = 0x7f080001;
		public static final int alert_backend_unavailable_btnRetry = 0x7f080002;
		public static final int alert_backend_unavailable_text = 0x7f080003;
		public static final int alert_backend_unavailable_title = 0x7f080004;
		public static final int alert_button_cancel = 0x7f080005;
		public static final int alert_button_ok = 0x7f080006;
		public static final int app_name = 0x7f080007;
		public static final int auth_client_needs_enabling_title = 0x7f080008;
		public static final int auth_client_needs_installation_title = 0x7f080009;
		public static final int auth_client_needs_update_title = 0x7f08000a;
		public static final int auth_client_play_services_err_notification_msg = 0x7f08000b;
		public static final int auth_client_requested_by_msg = 0x7f08000c;
		public static final int auth_client_using_bad_version_title = 0x7f08000d;
		public static final int cart_added_toast = 0x7f08000e;
		public static final int cart_btnCheckout = 0x7f08000f;
		public static final int cart_emptyHint = 0x7f080010;
		public static final int cart_title = 0x7f080011;
		public static final int cart_totalprice = 0x7f080012;
		public static final int checkout_alert_message_ok_btn = 0x7f080013;
		public static final int checkout_alert_message_title = 0x7f080014;
		public static final int checkout_alert_payment_cancel_btn = 0x7f080015;
		public static final int checkout_alert_payment_cancel_text = 0x7f080016;
		public static final int checkout_alert_payment_cancel_title = 0x7f080017;
		public static final int checkout_billing_address = 0x7f080018;
		public static final int checkout_btnSubmit = 0x7f080019;
		public static final int checkout_change_paymenttype_progress = 0x7f08001a;
		public static final int checkout_change_pickuptime_progress = 0x7f08001b;
		public static final int checkout_change_remarks_progress = 0x7f08001c;
		public static final int checkout_change_shipping_address_progress = 0x7f08001d;
		public static final int checkout_change_shipping_progress = 0x7f08001e;
		public static final int checkout_cod_costs = 0x7f08001f;
		public static final int checkout_complete_checkout_error_alert_btn = 0x7f080020;
		public static final int checkout_complete_checkout_error_alert_text = 0x7f080021;
		public static final int checkout_complete_checkout_error_alert_title = 0x7f080022;
		public static final int checkout_complete_checkout_ok_alert_btn = 0x7f080023;
		public static final int checkout_complete_checkout_ok_alert_text = 0x7f080024;
		public static final int checkout_complete_checkout_ok_alert_title = 0x7f080025;
		public static final int checkout_complete_checkout_progress = 0x7f080026;
		public static final int checkout_dlg_remarks_btn_ok = 0x7f080027;
		public static final int checkout_dlg_remarks_btn_remove = 0x7f080028;
		public static final int checkout_dlg_remarks_title = 0x7f080029;
		public static final int checkout_dlg_shipping_address_alert_btn = 0x7f08002a;
		public static final int checkout_dlg_shipping_address_alert_title = 0x7f08002b;
		public static final int checkout_dlg_shipping_address_btn_ok = 0x7f08002c;
		public static final int checkout_dlg_shipping_address_btn_remove = 0x7f08002d;
		public static final int checkout_dlg_shipping_address_title = 0x7f08002e;
		public static final int checkout_gtc_text = 0x7f08002f;
		public static final int checkout_gtc_text_p1 = 0x7f0800be;
		public static final int checkout_gtc_text_p2 = 0x7f0800bf;
		public static final int checkout_gtc_text_p3 = 0x7f0800c0;
		public static final int checkout_gtc_text_p4 = 0x7f0800c1;
		public static final int checkout_gtc_text_p5 = 0x7f0800c2;
		public static final int checkout_gtc_text_p6 = 0x7f0800c3;
		public static final int checkout_gtc_title = 0x7f080030;
		public static final int checkout_handling_fee = 0x7f080031;
		public static final int checkout_no_remarks = 0x7f080032;
		public static final int checkout_no_shipping_address = 0x7f080033;
		public static final int checkout_payment_type = 0x7f080034;
		public static final int checkout_remarks = 0x7f080035;
		public static final int checkout_shipping_address = 0x7f080036;
		public static final int checkout_shipping_costs = 0x7f080037;
		public static final int checkout_shipping_type = 0x7f080038;
		public static final int checkout_title = 0x7f080039;
		public static final int checkout_total_price = 0x7f08003a;
		public static final int checkout_vat_text_template = 0x7f08003b;
		public static final int checkout_wares_sum = 0x7f08003c;
		public static final int common_google_play_services_enable_button = 0x7f08003d;
		public static final int common_google_play_services_enable_text = 0x7f08003e;
		public static final int common_google_play_services_enable_title = 0x7f08003f;
		public static final int common_google_play_services_install_button = 0x7f080040;
		public static final int common_google_play_services_install_text_phone = 0x7f080041;
		public static final int common_google_play_services_install_text_tablet = 0x7f080042;
		public static final int common_google_play_services_install_title = 0x7f080043;
		public static final int common_google_play_services_invalid_account_text = 0x7f080044;
		public static final int common_google_play_services_invalid_account_title = 0x7f080045;
		public static final int common_google_play_services_network_error_text = 0x7f080046;
		public static final int common_google_play_services_network_error_title = 0x7f080047;
		public static final int common_google_play_services_unknown_issue = 0x7f080048;
		public static final int common_google_play_services_unsupported_date_text = 0x7f080049;
		public static final int common_google_play_services_unsupported_text = 0x7f08004a;
		public static final int common_google_play_services_unsupported_title = 0x7f08004b;
		public static final int common_google_play_services_update_button = 0x7f08004c;
		public static final int common_google_play_services_update_text = 0x7f08004d;
		public static final int common_google_play_services_update_title = 0x7f08004e;
		public static final int common_signin_button_text = 0x7f08004f;
		public static final int common_signin_button_text_long = 0x7f080050;
		public static final int details_basePriceTemplate = 0x7f080051;
		public static final int details_btnCart = 0x7f080052;
		public static final int details_btnWishlist = 0x7f080053;
		public static final int details_no_description = 0x7f080054;
		public static final int details_no_ratings = 0x7f080055;
		public static final int details_ratings = 0x7f080056;
		public static final int details_share = 0x7f080057;
		public static final int details_strikePriceTemplate = 0x7f080058;
		public static final int details_techdetail_header = 0x7f080059;
		public static final int dori_amount_available = 0x7f08005a;
		public static final int dori_not_available = 0x7f08005b;
		public static final int dummynumber = 0x7f08005c;
		public static final int dummytext = 0x7f08005d;
		public static final int eeDatasheetLabel = 0x7f08005e;
		public static final int eeSign = 0x7f08005f;
		public static final int email = 0x7f080060;
		public static final int emptytext = 0x7f080061;
		public static final int listing_btnSort = 0x7f080062;
		public static final int listing_no_result = 0x7f080063;
		public static final int listing_no_result_cause_filter = 0x7f080064;
		public static final int listing_no_result_cause_sorting = 0x7f080065;
		public static final int loadNext = 0x7f0800c4;
		public static final int login_authAlert_btn = 0x7f080066;
		public static final int login_authAlert_text = 0x7f080067;
		public static final int login_authAlert_title = 0x7f080068;
		public static final int login_authProgress_text = 0x7f080069;
		public static final int login_authProgress_title = 0x7f08006a;
		public static final int login_authToast_successMessage = 0x7f08006b;
		public static final int login_loginBtn = 0x7f08006c;
		public static final int login_loginHint = 0x7f08006d;
		public static final int login_registerBtn = 0x7f08006e;
		public static final int login_registerHint = 0x7f08006f;
		public static final int menu_settings = 0x7f080070;
		public static final int mr = 0x7f080071;
		public static final int mrs = 0x7f080072;
		public static final int password = 0x7f080073;
		public static final int pdf_show_online_dialog_question = 0x7f080074;
		public static final int pdf_show_online_dialog_title = 0x7f080075;
		public static final int popup_entry_cart = 0x7f080076;
		public static final int popup_entry_gtc = 0x7f080077;
		public static final int popup_entry_help = 0x7f080078;
		public static final int popup_entry_home = 0x7f080079;
		public static final int popup_entry_imprint = 0x7f08007a;
		public static final int popup_entry_login = 0x7f08007b;
		public static final int popup_entry_logout = 0x7f08007c;
		public static final int popup_entry_privacy = 0x7f08007d;
		public static final int popup_entry_row = 0x7f08007e;
		public static final int popup_entry_search = 0x7f08007f;
		public static final int popup_entry_shipping_costs = 0x7f080080;
		public static final int popup_entry_wishlist = 0x7f080081;
		public static final int priceHint = 0x7f080082;
		public static final int ratings_no_ratings = 0x7f080083;
		public static final int register_account_address = 0x7f080084;
		public static final int register_alert_btn = 0x7f080085;
		public static final int register_alert_title = 0x7f080086;
		public static final int register_btnSubmit = 0x7f080087;
		public static final int register_grave_error = 0x7f080088;
		public static final int register_gtcHint = 0x7f080089;
		public static final int register_gtcHint_p1 = 0x7f0800c5;
		public static final int register_gtcHint_p2 = 0x7f0800c6;
		public static final int register_gtcHint_p3 = 0x7f0800c7;
		public static final int register_gtcHint_p4 = 0x7f0800c8;
		public static final int register_gtcHint_p5 = 0x7f0800c9;
		public static final int register_input_city = 0x7f08008a;
		public static final int register_input_email = 0x7f08008b;
		public static final int register_input_firstname = 0x7f08008c;
		public static final int register_input_lastname = 0x7f08008d;
		public static final int register_input_password = 0x7f08008e;
		public static final int register_input_password2 = 0x7f08008f;
		public static final int register_input_phone = 0x7f080090;
		public static final int register_input_street = 0x7f080091;
		public static final int register_input_streetAddOn = 0x7f080092;
		public static final int register_input_streetNo = 0x7f080093;
		public static final int register_input_zip = 0x7f080094;
		public static final int register_ok_message = 0x7f080095;
		public static final int register_ok_title = 0x7f080096;
		public static final int register_progress_message = 0x7f080097;
		public static final int register_progress_title = 0x7f080098;
		public static final int register_title = 0x7f080099;
		public static final int reload = 0x7f08009a;
		public static final int search_go = 0x7f08009b;
		public static final int search_result_no_result_dlg_btn = 0x7f08009c;
		public static final int search_result_no_result_dlg_text = 0x7f08009d;
		public static final int search_result_no_result_dlg_title = 0x7f08009e;
		public static final int search_result_title = 0x7f08009f;
		public static final int search_scan_barcode = 0x7f0800a0;
		public static final int search_title = 0x7f0800a1;
		public static final int sort_option_available = 0x7f0800a2;
		public static final int sort_option_four_stars_or_more = 0x7f0800a3;
		public static final int sort_option_manufacturer_asc = 0x7f0800a4;
		public static final int sort_option_manufacturer_desc = 0x7f0800a5;
		public static final int sort_option_price_asc = 0x7f0800a6;
		public static final int sort_option_price_desc = 0x7f0800a7;
		public static final int sort_option_relevant = 0x7f0800a8;
		public static final int validate_city_bad = 0x7f0800a9;
		public static final int validate_email_bad = 0x7f0800aa;
		public static final int validate_firstname_bad = 0x7f0800ab;
		public static final int validate_lastname_bad = 0x7f0800ac;
		public static final int validate_password_bad = 0x7f0800ad;
		public static final int validate_password_missing = 0x7f0800ae;
		public static final int validate_password_repeat_bad = 0x7f0800af;
		public static final int validate_phone_bad = 0x7f0800b0;
		public static final int validate_salutation_bad = 0x7f0800b1;
		public static final int validate_streetNo_bad = 0x7f0800b2;
		public static final int validate_street_bad = 0x7f0800b3;
		public static final int validate_zip_bad = 0x7f0800b4;
		public static final int wishlist_addProgress_text = 0x7f0800b5;
		public static final int wishlist_addProgress_title = 0x7f0800b6;
		public static final int wishlist_add_success = 0x7f0800b7;
		public static final int wishlist_empty = 0x7f0800b8;
		public static final int wishlist_remove = 0x7f0800b9;
		public static final int wishlist_removeProgress_text = 0x7f0800ba;
		public static final int wishlist_removeProgress_title = 0x7f0800bb;
		public static final int wishlist_title = 0x7f0800bc;
		public static final int wishlist_to_cart = 0x7f0800bd;
	}
	public static final class style {
		public static final int AppTheme = 0x7f090000;
		public static final int Availability = 0x7f090001;
		public static final int CheckoutBox = 0x7f090002;
		public static final int ListingItemAvailability = 0x7f090003;
		public static final int ListingItemPrice = 0x7f090004;
		public static final int ListingItemSrikePrice = 0x7f090005;
		public static final int MediumLargeText = 0x7f090006;
		public static final int MediumText = 0x7f090007;
		public static final int Price = 0x7f090008;
		public static final int RedButton = 0x7f090009;
		public static final int RedButtonSmall = 0x7f09000a;
		public static final int RisingDialogAnimation = 0x7f09000e;
		public static final int SmallText = 0x7f09000b;
		public static final int StrikeThroughPrice = 0x7f09000c;
		public static final int TransparentButton = 0x7f09000d;
	}
	public static final class styleable {
		public static final int[] AdsAttrs = {
			0x7f010000, 0x7f010001, 0x7f010002
		};
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#adSize}
		  attribute's value can be found in the {@link #AdsAttrs} array.
		*/
		public static final int AdsAttrs_adSize = 0;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#adSizes}
		  attribute's value can be found in the {@link #AdsAttrs} array.
		*/
		public static final int AdsAttrs_adSizes = 1;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#adUnitId}
		  attribute's value can be found in the {@link #AdsAttrs} array.
		*/
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] MapAttrs = {
			0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
			0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
			0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
			0x7f01000f, 0x7f010010
		};
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#cameraBearing}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraBearing = 1;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#cameraTargetLat}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraTargetLat = 2;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#cameraTargetLng}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraTargetLng = 3;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#cameraTilt}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraTilt = 4;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#cameraZoom}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_cameraZoom = 5;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#mapType}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_mapType = 0;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#uiCompass}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiCompass = 6;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#uiRotateGestures}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiRotateGestures = 7;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#uiScrollGestures}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiScrollGestures = 8;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#uiTiltGestures}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiTiltGestures = 9;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#uiZoomControls}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiZoomControls = 10;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#uiZoomGestures}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_uiZoomGestures = 11;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#useViewLifecycle}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_useViewLifecycle = 12;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#zOrderOnTop}
		  attribute's value can be found in the {@link #MapAttrs} array.
		*/
		public static final int MapAttrs_zOrderOnTop = 13;
		public static final int[] altdlg = {
			0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014
		};
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#centerTitle}
		  attribute's value can be found in the {@link #altdlg} array.
		*/
		public static final int altdlg_centerTitle = 2;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#leftTitle}
		  attribute's value can be found in the {@link #altdlg} array.
		*/
		public static final int altdlg_leftTitle = 0;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#rightTitle}
		  attribute's value can be found in the {@link #altdlg} array.
		*/
		public static final int altdlg_rightTitle = 1;
		/**
		  <p>This symbol is the offset where the {@link de.fenmelix.alternate.R.attr#titleIcon}
		  attribute's value can be found in the {@link #altdlg} array.
		*/
		public static final int altdlg_titleIcon = 3;
	};
}
