package com.talrenex;

/**
 * Wrapper class for all resource IDs
 * 
 */
public final class R {

	public static final class array {
		public static final int country_access_numbers = 2131296256;
	}

	public static final class bool {
		public static final int ga_autoActivityTracking = 0x7f060000;
		public static final int ga_reportUncaughtExceptions = 0x7f060001;
	}

	public static final class anim {
		public static final int rotate_and_scale = 0x7f040000;
		
		/** Animation for sliding out to the left. */
		public static final int slide_left_out = 0x7f040002;

		/** Animation for sliding into the right. */
		public static final int slide_right_in = 0x7f040003;

		/** Animation for sliding out to the rigth. */
		public static final int slide_right_out = 0x7f040004;
		
		/** Animation for sliding into the left. */
		public static final int slide_left_in = 0x7f040001;
	}

	public final static class color {
		public static final int account_inactive = 0x7f070000;

		public static final int account_unregistered = 0x7f070001;

		public static final int account_valid = 0x7f070002;

		public static final int account_error = 0x7f070003;

		public static final int read_bgcolor = 0x7f070005;

		public static final int unread_bgcolor = 0x7f070004;

		public static final int blue_sky = 0x7f070010;

		public static final int vert_manu = 0x7f070011;

		public static final int yellow = 0x7f07001c;

		public static final int dim_grey = 0x7f070014;

		public static final int im_bg = 0x7f070015;

		public static final int black = 0x7f070012;

		public static final int white = 0x7f070013;

		public static final int image_placeholder = 0x7f07000a;

		public static final int blueshade = 0x7f07000c;

		public static final int faq_red = 0x7f07000d;

		public static final int green = 0x7f07000e;

		public static final int blue = 0x7f07000f;

		public static final int red = 0x7f07000b;

		public static final int tg_top_on = 0x7f070008;

		public static final int tg_top_normal = 0x7f070006;

		public static final int tg_bottom_normal = 0x7f070007;

		public static final int tg_bottom_on = 0x7f070009;

		public static final int group_bg = 0x7f070016;

		public static final int orange = 0x7f070017;

		public static final int velas_green = 0x7f070018;

		public static final int velas_brown = 0x7f070019;

		public static final int button_text_color = 0x7f07001a;

		public static final int brown = 0x7f07001b;

		public static final int brown_light = 0x7f070020;

		public static final int light_yellow = 0x7f07001d;

		public static final int grey = 0x7f07001e;

		public static final int light_black = 0x7f07001f;

		public static final int grey_for_info = 0x7f070021;

		public static final int green_my_travel = 0x7f070022;

		public static final int mat_reg_status = 0x7f070023;

		public static final int mta_bg_light_blue = 0x7f070024;

		public static final int mta_bg_yellow = 0x7f070025;

		public static final int mta_tab_bar_color = 0x7f070026;

		public static final int mta_bg_brown = 0x7f070027;

		public static final int mta_blue_txt = 0x7f070028;

		public static final int mta_grade_start = 0x7f070029;

		public static final int mta_grade_end = 0x7f07002a;

		public static final int pop_up_bg_color = 0x7f07002b;

	}
	
	public static final class string {
		public static final int action_settings = 0x7f050003;
		public static final int app_name = 0x7f050002;
		public static final int hello_world = 0x7f050004;
		public static final int messages_text = 0x7f050006;
		public static final int empty_dec = 0x7f050001;
		public static final int ga_trackingId = 0x7f050000;

		public static final int status = 0x7f050027;
		public static final int num = 0x7f050026;
		public static final int bal = 0x7f050028;
		public static final int pin = 0x7f050025;
		public static final int set_caller_id_menu_title = 0x7f0500b8;
		public static final int set_caller_id_menu_cancel = 0x7f0500b9;
		
		public static final int cont = 0x7f050016;
		public static final int credit_text = 0x7f050007;
		public static final int dialer_text = 0x7f050005;
		public static final int note_text = 0x7f050017;
		public static final int pwdtxt2 = 0x7f05008d;
		public static final int refer_text = 0x7f050008;
		public static final int remlogin = 0x7f050065;
		public static final int search_cont = 0x7f050046;

		public static final int wifi = 0x7f05005f;
		public static final int choose_phone = 0x7f0500da;
		public static final int cont_name = 0x7f05003e;
		public static final int cont_num = 0x7f05003c;
		public static final int app_register = 0x7f050055;
		public static final int app_register_text = 0x7f050056;
		public static final int rates = 0x7f050030;
		public static final int smsrates = 0x7f050032;

		public static final int searchsmsrates = 0x7f050033;
		public static final int settings = 0x7f05002f;
		public static final int callrates = 0x7f050031;
		public static final int help = 0x7f050034;
		public static final int password_mismatch = 0x7f05007a;
		public static final int ques = 0x7f05006e;
		public static final int number = 0x7f050036;

		public static final int lastcall_number = 0x7f050037;

		/**
		 * country access numbers
		 */
		public static final int country_accesses = 0x7f050057;
		/**
		 * Country Access number help text;
		 */
		public static final int country_accesses_text = 0x7f050058;
		public static final int forgot_text = 0x7f05000e;
		public static final int get_started_text = 0x7f050010;
		public static final int more_text = 0x7f050009;
		public static final int or_text = 0x7f05000f;

		public static final int international_call = 0x7f05004b;
		public static final int international_call_text = 0x7f05004c;

		/** MTP Rates */
		public static final int mtp_rates = 0x7f05004d;
		public static final int mtp_rates_text = 0x7f05004e;

		/** Cellular fall back */
		public static final int cellular_callback = 0x7f050051;
		public static final int cellular_callback_text = 0x7f050052;

		public static final int choose = 0x7f05004f;
		public static final int choose_text = 0x7f050050;

		/** MTP ready */
		public static final int mtp_ready = 0x7f050053;
		public static final int mtp_ready_text = 0x7f050054;

		public static final int app_tel = 0x7f050040;
		public static final int telltofrd = 0x7f050043;
		public static final int cca = 0x7f050041;
		public static final int mtp_cca = 0x7f050042;

		public static final int myacc = 0x7f05002e;
		public static final int sel_all = 0x7f050044;
		public static final int desel_all = 0x7f050045;
		public static final int invite = 0x7f050047;
		public static final int noconts = 0x7f050049;
		public static final int next = 0x7f050048;

		public static final int landline = 0x7f05005b;
		public static final int landline_text = 0x7f05005c;
		public static final int wifi_text = 0x7f050079;
		public static final int cell_fall = 0x7f050060;
		public static final int serv_status = 0x7f050061;
		public static final int curcon = 0x7f050062;

		public static final int switching = 0x7f050059;

		public static final int switching_text = 0x7f05005a;
		public static final int w = 0x7f050063;
		public static final int tonumber = 0x7f05003d;
		public static final int recv_calls = 0x7f05005e;
		public static final int email = 0x7f050078;
		public static final int to = 0x7f050067;
		public static final int subject = 0x7f05006b;
		public static final int from = 0x7f05006a;
		public static final int bcc = 0x7f050069;
		public static final int ok = 0x7f050070;
		public static final int cc = 0x7f050068;
		public static final int sendmail = 0x7f05003b;
		public static final int toaddress = 0x7f050039;
		public static final int history = 0x7f050075;
		public static final int send = 0x7f050071;
		public static final int email_addr_required = 0x7f05007c;
		public static final int invalid_email = 0x7f05007b;
		public static final int username_required = 0x7f050076;
		public static final int pwd_required = 0x7f050077;

		public static final int yes = 0x7f05007e;
		public static final int no = 0x7f05007f;
		public static final int accept_terms = 0x7f050081;
		public static final int create_new = 0x7f050083;
		public static final int terms_conds = 0x7f050082;
		public static final int cancle = 0x7f05006d;
		public static final int mtp_ccas = 0x7f050074;
		public static final int info = 0x7f050084;
		public static final int url_for_forgot_password = 0x7f050085;
		public static final int url_for_terms_conditon = 0x7f050086;
		public static final int subject1 = 0x7f0500bb;
		public static final int subject2 = 0x7f0500bc;
		public static final int subject3 = 0x7f0500bd;
		public static final int pintxt1 = 0x7f05008e;
		public static final int reftxt1 = 0x7f050090;
		public static final int reftxt2 = 0x7f050091;
		public static final int invitecont = 0x7f0500a0;
		public static final int more = 0x7f05002d;
		public static final int emailtext1 = 0x7f050089;

		public static final int pwdtxt1 = 0x7f05008c;

		public static final int text_on = 0x7f0500bf;
		public static final int text_off = 0x7f0500be;

		public static final int tabletext1 = 0x7f0500c9;
		public static final int tabletext2 = 0x7f0500ca;
		public static final int tabletext3 = 0x7f0500cb;
		public static final int tabletext4 = 0x7f0500cc;
		public static final int tabletext5 = 0x7f0500cd;
		public static final int tabletext6 = 0x7f0500ce;
		public static final int tourrates = 0x7f0500c7;
		public static final int step1_text = 0x7f0500d0;
		public static final int step2_text = 0x7f0500d4;
		public static final int step2_txt = 0x7f0500d3;
		public static final int step3_text = 0x7f0500d7;
		public static final int step3_txt = 0x7f0500d6;
		public static final int step4_txt = 0x7f0500d9;
		
		public static final int email_exist = 0x7f05001a;
		
		public static final int rates_hint = 0x7f0500c8;

		public static final int acc_num = 0x7f050073;
		public static final int accnumtxt1 = 0x7f050096;
		public static final int accnumtxt2 = 0x7f050097;
		public static final int accnumtxt3 = 0x7f050098;

		public static final int acc_info = 0x7f05003a;

		public static final int acc_mgt = 0x7f05002a;
		public static final int active_pin = 0x7f05003f;
		public static final int actpintxt1 = 0x7f050092;
		public static final int actpintxt2 = 0x7f050093;
		public static final int actpintxt3 = 0x7f050094;
		public static final int actpintxt4 = 0x7f050095;
		public static final int acttel = 0x7f050066;
		public static final int add_credit = 0x7f050019;
		public static final int addcredtxt1 = 0x7f050099;
		public static final int addcredtxt2 = 0x7f05009a;
		public static final int addcredtxt3 = 0x7f05009b;
		public static final int addcredtxt4 = 0x7f05009c;
		public static final int addcredtxt5 = 0x7f05009d;
		public static final int addcredtxt6 = 0x7f05009e;
		public static final int addcredtxt7 = 0x7f05009f;
		public static final int already_active_pin = 0x7f0500a7;
		public static final int appreg = 0x7f050064;
		public static final int back = 0x7f0500c0;
		public static final int buy10 = 0x7f050023;
		public static final int buy20 = 0x7f050022;
		public static final int buy50 = 0x7f050021;
		public static final int call_history = 0x7f0500c2;
		public static final int call_pref = 0x7f05005d;
		public static final int calling_from = 0x7f050072;
		public static final int callme_nums = 0x7f05002c;
		public static final int callnumber = 0x7f050038;
		public static final int ccas_num = 0x7f050088;
		public static final int curr_bal = 0x7f050020;
		public static final int cust_id = 0x7f0500ad;
		public static final int delete = 0x7f05006f;
		public static final int dialer_bal = 0x7f050029;
		public static final int did_text = 0x7f0500ba;
		public static final int edit = 0x7f05001e;
		public static final int email_confirm_text = 0x7f050080;
		public static final int emailtext2 = 0x7f05008a;
		public static final int emailtext3 = 0x7f05008b;
		public static final int enter_email = 0x7f05000a;
		public static final int enter_password = 0x7f05000b;
		public static final int enter_pin = 0x7f05000c;
		public static final int errortext = 0x7f0500b5;
		public static final int help_text = 0x7f05004a;
		public static final int key_benefits1 = 0x7f0500c4;
		public static final int key_benefits2 = 0x7f0500c5;
		public static final int key_benefits3 = 0x7f0500c6;
		public static final int logintext = 0x7f0500b4;
		public static final int msg_history = 0x7f0500c1;
		public static final int msg_title = 0x7f05001d;
		public static final int mtpcom = 0x7f05006c;
		public static final int my_credit = 0x7f05002b;
		public static final int my_pins = 0x7f050024;
		public static final int no_phone_found = 0x7f0500db;
		public static final int numberis = 0x7f0500de;
		public static final int password_required_min = 0x7f05007d;
		public static final int pintxt2 = 0x7f05008f;
		public static final int pref_accept_inbound_calls_key = 0x7f0500b0;
		public static final int pref_active_pin_balance = 0x7f0500b7;
		public static final int pref_active_pin_key = 0x7f0500a8;
		public static final int pref_cellular_fallback_key = 0x7f0500b3;
		public static final int pref_last_login_pin = 0x7f0500a3;
		public static final int pref_last_login_user = 0x7f0500a2;
		public static final int pref_login_username_key = 0x7f0500aa;
		public static final int pref_mycaller_id_key = 0x7f0500a6;
		public static final int pref_mycaller_id_summary = 0x7f0500ac;
		public static final int pref_mypins_id_key = 0x7f0500b6;
		public static final int pref_passwd_key = 0x7f0500ab;
		public static final int pref_registration_status_key = 0x7f0500a9;
		public static final int pref_save_account_info_key = 0x7f0500a5;
		public static final int pref_save_pwd_key = 0x7f0500a4;
		public static final int pref_show_caller_id_key = 0x7f0500b1;
		public static final int pref_use_3G_when_no_wify_key = 0x7f0500b2;
		public static final int pref_username_key = 0x7f0500af;
		public static final int ratestxt = 0x7f0500a1;
		public static final int recommendtxt = 0x7f0500dd;
		public static final int recommendtxt1 = 0x7f0500df;
		public static final int refer_body = 0x7f050014;
		public static final int refer_friend = 0x7f050011;
		public static final int refer_title = 0x7f050013;
		public static final int referrer_id = 0x7f0500ae;
		public static final int send_logs = 0x7f05001b;
		public static final int sign_in_text = 0x7f05000d;
		public static final int signout = 0x7f05001f;
		public static final int signup_txt = 0x7f0500d1;
		public static final int step1 = 0x7f0500cf;
		public static final int step2 = 0x7f0500d2;
		public static final int step3 = 0x7f0500d5;
		public static final int step4 = 0x7f0500d8;
		public static final int tellto_friend = 0x7f050015;
		public static final int thanks_sharing_logs = 0x7f05001c;
		public static final int title_activity_addcredit = 0x7f050018;
		public static final int tour1_text = 0x7f0500c3;
		public static final int ula = 0x7f0500dc;
		public static final int url_for_rates = 0x7f050087;
		public static final int user_aggr = 0x7f050035;
		public static final int what_this = 0x7f050012;
	}
	
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080000;
		public static final int activity_vertical_margin = 0x7f080001;
		public static final int margin_left_right_sms_row = 0x7f080002;
		public static final int login_edittext_TextSize = 0x7f080003;
		public static final int login_imageview_width = 0x7f080004;
		public static final int paddingRight_cross_delete = 0x7f080005;
		public static final int common_header_text_size = 0x7f080006;
		public static final int common_margin_right_size = 0x7f080008;
		public static final int common_padding_left_size = 0x7f080007;
		public static final int common_header_title_size = 0x7f080009;
		public static final int common_arrow_width_size = 0x7f08000a;
		public static final int common_text_size = 0x7f08000b;
		public static final int common_text_low_size = 0x7f08000c;
		public static final int common_text_medium_size = 0x7f08000d;
		public static final int common_margin_top_size = 0x7f08000e;
		public static final int common_margin_bottom_size = 0x7f08000f;
		public static final int common_margin_size = 0x7f080010;
		public static final int dialer_text_size = 0x7f080011;
		public static final int common_popup_width = 0x7f080012;
		public static final int common_popup_height = 0x7f080013;
		public static final int common_popup_closebtn_size = 0x7f080014;
		public static final int help_margin_size = 0x7f080015;
		public static final int addcredit_popup_size = 0x7f080016;
		public static final int app_margin_siz = 0x7f080017;
		public static final int common_button_padding_size = 0x7f080018;
		public static final int common_row_height = 0x7f080019;
		public static final int tab_padding_size = 0x7f08001a;
		public static final int contact_pic_size = 0x7f08001b;
		public static final int corner_size = 0x7f08001c;
		public static final int popup_text_title_size = 0x7f08001d;
		public static final int popup_common_text_size = 0x7f08001e;
		public static final int popup_padding_size = 0x7f08001f;
		public static final int popup_padding_top = 0x7f080020;
		public static final int popup_margin_size = 0x7f080021;
		public static final int popup_inner_margin_size = 0x7f080022;
		public static final int popup_title_padding_size = 0x7f080023;
		public static final int actpin_popup_height = 0x7f080024;
		public static final int addcredit_popup_height = 0x7f080025;
		public static final int min_padding = 0x7f080027;
		public static final int tab_title_text = 0x7f080026;
		public static final int fad_header_size = 0x7f080028;
		public static final int tour_title = 0x7f080029;
		public static final int tour_image_size = 0x7f08002a;
		public static final int settings_image_size = 0x7f08002b;
		public static final int settings_padding_text = 0x7f08002c;
		public static final int deselect_text_size = 0x7f08002d;
		public static final int ques_img_height = 0x7f08002e;
		public static final int ques_text_size = 0x7f08002f;
		public static final int ques_padding_size = 0x7f080030;
		public static final int txt_size = 0x7f080031;
		public static final int plus_size = 0x7f080032;
		public static final int common_invite_text_size = 0x7f080033;
		public static final int group_row_size = 0x7f080036;
		public static final int button_width_size = 0x7f080034;
		public static final int button_height_size = 0x7f080035;
		public static final int view_height_msg = 0x7f080037;
		public static final int view_height_of_lv = 0x7f080038;
		
	}

	public static final class drawable {
		public static final int add_credit = 0x7f020000;
		public static final int alertpop = 0x7f020001;
		public static final int app_icon = 0x7f020002;
		public static final int app_notify = 0x7f020003;
		public static final int arrow = 0x7f020004;
		public static final int back = 0x7f020005;
		public static final int bg = 0x7f020006;
		public static final int call_btn = 0x7f020007;
		public static final int call_btn_hover = 0x7f020008;
		public static final int call_digit_0 = 0x7f020009;
		public static final int call_digit_1 = 0x7f02000a;
		public static final int call_digit_2 = 0x7f02000b;
		public static final int call_digit_3 = 0x7f02000c;
		public static final int call_digit_4 = 0x7f02000d;
		public static final int call_digit_5 = 0x7f02000e;
		public static final int call_digit_6 = 0x7f02000f;
		public static final int call_digit_7 = 0x7f020010;
		public static final int call_digit_8 = 0x7f020011;
		public static final int call_digit_9 = 0x7f020012;
		public static final int call_digit_pound = 0x7f020013;
		public static final int call_digit_star = 0x7f020014;
		public static final int call_in_progress = 0x7f020015;
		public static final int call_selector = 0x7f020016;
		public static final int caller_bg_corners = 0x7f020017;
		public static final int checking_reg_status = 0x7f020018;
		public static final int circle_blackicons = 0x7f020019;
		public static final int circle_yellowicons = 0x7f02001a;
		public static final int clear_btn = 0x7f02001b;
		public static final int close_btn = 0x7f02001c;
		public static final int close_notify = 0x7f02001d;
		public static final int common_button_corners = 0x7f02001e;
		public static final int common_txt_selector = 0x7f02001f;
		public static final int comn_trans_header = 0x7f020020;
		public static final int compose_msg = 0x7f020021;
		public static final int compose_msg_hover = 0x7f020022;
		public static final int compose_selector = 0x7f020023;
		public static final int contacts_img = 0x7f020024;
		public static final int contacts_img_hover = 0x7f020025;
		public static final int contacts_selector = 0x7f020026;
		public static final int createbutton_bg_img = 0x7f020027;
		public static final int cross = 0x7f020028;
		public static final int cross_btn_sel = 0x7f020029;
		public static final int default_theme = 0x7f02002a;
		public static final int delete = 0x7f02002b;
		public static final int delete_hover = 0x7f02002c;
		public static final int dial_digit_0 = 0x7f02002d;
		public static final int dial_digit_1 = 0x7f02002e;
		public static final int dial_digit_2 = 0x7f02002f;
		public static final int dial_digit_3 = 0x7f020030;
		public static final int dial_digit_4 = 0x7f020031;
		public static final int dial_digit_5 = 0x7f020032;
		public static final int dial_digit_6 = 0x7f020033;
		public static final int dial_digit_7 = 0x7f020034;
		public static final int dial_digit_8 = 0x7f020035;
		public static final int dial_digit_9 = 0x7f020036;
		public static final int dial_digit_pound = 0x7f020037;
		public static final int dial_digit_star = 0x7f020038;
		public static final int dialer = 0x7f020039;
		public static final int dialer_bg = 0x7f02003a;
		public static final int dialer_bg_selector = 0x7f02003b;
		public static final int dialer_digit_bg = 0x7f02003c;
		public static final int dialer_header_bg = 0x7f02003d;
		public static final int dialer_hover_bg = 0x7f02003e;
		public static final int digit_clk = 0x7f02003f;
		public static final int downarrow = 0x7f020040;
		public static final int edit = 0x7f020041;
		public static final int endcall_selector = 0x7f020042;
		public static final int exclamation = 0x7f020043;
		public static final int footer = 0x7f020044;
		public static final int friend_icon = 0x7f020045;
		public static final int globe = 0x7f020046;
		public static final int green = 0x7f020047;
		public static final int header = 0x7f020048;
		public static final int header_btn = 0x7f020049;
		public static final int header_corners = 0x7f02004a;
		public static final int header_rpt = 0x7f02004b;
		public static final int history_img = 0x7f02004c;
		public static final int history_img_hover = 0x7f02004d;
		public static final int history_selector = 0x7f02004e;
		public static final int histoy_txt_selector = 0x7f02004f;
		public static final int ic_call_incoming_holo_dark = 0x7f020050;
		public static final int ic_call_missed_holo_dark = 0x7f020051;
		public static final int ic_call_outgoing_holo_dark = 0x7f020052;
		public static final int ic_contact_picture_holo_dark = 0x7f020053;
		public static final int ic_contact_picture_holo_light = 0x7f020054;
		public static final int ic_in_call_touch_answer = 0x7f020055;
		public static final int ic_in_call_touch_dialpad = 0x7f020056;
		public static final int ic_in_call_touch_dialpad_close = 0x7f020057;
		public static final int ic_in_call_touch_end = 0x7f020058;
		public static final int ic_incal_mute_off = 0x7f020059;
		public static final int ic_incal_mute_on = 0x7f02005a;
		public static final int ic_incal_speaker_off = 0x7f02005b;
		public static final int ic_incal_speaker_on = 0x7f02005c;
		public static final int ic_incall_end = 0x7f02005d;
		public static final int ic_incall_ongoing = 0x7f02005e;
		public static final int ic_incall_onhold = 0x7f02005f;
		public static final int ic_incall_pause = 0x7f020060;
		public static final int ic_incall_play = 0x7f020061;
		public static final int ic_indicator_off = 0x7f020062;
		public static final int ic_indicator_on = 0x7f020063;
		public static final int incomingcall_selector = 0x7f020064;
		public static final int indicators_gray = 0x7f020065;
		public static final int indicators_yellow = 0x7f020066;
		public static final int info = 0x7f020067;
		public static final int light_blue_background = 0x7f02009a;
		public static final int logo = 0x7f020068;
		public static final int messages = 0x7f020069;
		public static final int more = 0x7f02006a;
		public static final int msg_icon = 0x7f02006b;
		public static final int mtalogo = 0x7f02006c;
		public static final int mute_repeat = 0x7f02006d;
		public static final int mute_repeat_bg = 0x7f02006e;
		public static final int new_account_register_bg = 0x7f02006f;
		public static final int next = 0x7f020070;
		public static final int next_selector = 0x7f020071;
		public static final int or = 0x7f020072;
		public static final int orange = 0x7f020073;
		public static final int paper_fold = 0x7f020074;
		public static final int password_icon = 0x7f020075;
		public static final int phone = 0x7f020076;
		public static final int phonebooth = 0x7f020077;
		public static final int pin_icon = 0x7f020078;
		public static final int plus_icon = 0x7f020079;
		public static final int recharge_selector = 0x7f02007a;
		public static final int refer_friend = 0x7f02007b;
		public static final int regs_status_green = 0x7f02007c;
		public static final int regs_status_red = 0x7f02007d;
		public static final int removeall_selector = 0x7f02007e;
		public static final int right_arrow = 0x7f02007f;
		public static final int right_arrow_down = 0x7f020080;
		public static final int right_arrow_grn = 0x7f020081;
		public static final int search_icon = 0x7f020082;
		public static final int see_tour = 0x7f020083;
		public static final int selectall = 0x7f020084;
		public static final int signin_bg = 0x7f020085;
		public static final int signin_hover = 0x7f020086;
		public static final int signout = 0x7f020087;
		public static final int singn_selector = 0x7f020088;
		public static final int slidericon = 0x7f020089;
		public static final int slideryellowcircleicon = 0x7f02008a;
		public static final int step1 = 0x7f02008b;
		public static final int step2 = 0x7f02008c;
		public static final int step3 = 0x7f02008d;
		public static final int step4 = 0x7f02008e;
		public static final int tab_hover = 0x7f02008f;
		public static final int tab_indicator = 0x7f020090;
		public static final int tabs_bg = 0x7f020091;
		public static final int tellmyfrd_txt_selector = 0x7f020092;
		public static final int tellmyfrnd_btn = 0x7f020093;
		public static final int textview_corners = 0x7f020094;
		public static final int textview_corners_bottem = 0x7f020095;
		public static final int textview_corners_top = 0x7f020096;
		public static final int transparent = 0x7f020097;
		public static final int uparrow = 0x7f020098;
		public static final int user_icon = 0x7f020099;
	}
	
	public static final class layout {
		public static final int accessnum_alert = 0x7f030000;
		public static final int accesstab = 0x7f030001;
		public static final int activepin_alert = 0x7f030002;
		public static final int addcredit_alert = 0x7f030004;
		public static final int add_credit = 0x7f030003;
		public static final int callmenums_row = 0x7f030006;
		public static final int callmenums = 0x7f030005;
		public static final int chat_msg_row = 0x7f030007;
		public static final int contacts = 0x7f03000a;
		public static final int child_item = 0x7f030008;
		public static final int contact_phone_list_item = 0x7f030009;
		public static final int credittab = 0x7f03000c;
		public static final int dialer = 0x7f03000d;
		public static final int dropdownlist = 0x7f03000e;
		public static final int email_alert = 0x7f03000f;
		public static final int main = 0x7f030019;
		public static final int faqs = 0x7f030010;
		public static final int forgot_password = 0x7f030011;
		public static final int countryrates = 0x7f03000b;
		public static final int group_item = 0x7f030012;
		public static final int helpactivity = 0x7f030013;
		public static final int history_row = 0x7f030015;
		public static final int history = 0x7f030014;
		public static final int incoming_call = 0x7f030016;
		public static final int login_activity = 0x7f030017;
		public static final int login_view = 0x7f030018;
		public static final int message_row = 0x7f03001a;
		public static final int messages = 0x7f03001b;
		public static final int msg_row = 0x7f03001d;
		public static final int multi_pin = 0x7f03001e;
		public static final int more = 0x7f03001c;
		public static final int myaccess_num_row = 0x7f03001f;
		public static final int myaccessnumbers = 0x7f030020;
		public static final int myaccount = 0x7f030021;
		public static final int mypins = 0x7f030024;
		public static final int simple_icons = 0x7f030036;
		public static final int myaccount_settings = 0x7f030022;
		public static final int myaccountorphonecard = 0x7f030023;
		public static final int mypins_row = 0x7f030025;
		public static final int mytravelapp = 0x7f030026;
		public static final int pin_alert = 0x7f030027;
		public static final int pre_smsrates = 0x7f030029;
		public static final int premyaccessnumbers = 0x7f03002a;
		public static final int pwd_alert = 0x7f03002b;
		public static final int refer_friend = 0x7f030030;
		public static final int rates_alert = 0x7f03002d;
		public static final int rates_row = 0x7f03002e;
		public static final int rates = 0x7f03002c;
		public static final int recipient_filter_item = 0x7f03002f;
		public static final int removeall_selector = 0x7f030033;
		public static final int sendmsg = 0x7f030034;
		public static final int sendmsgscreen = 0x7f030035;
		public static final int referfrd_alert = 0x7f030031;
		public static final int register_form = 0x7f030032;
		public static final int smsrates = 0x7f030037;
		public static final int smsrates_row = 0x7f030038;
		public static final int step1 = 0x7f030039;
		public static final int step2 = 0x7f03003a;
		public static final int step3 = 0x7f03003b;
		public static final int tellmyfriends = 0x7f03003f;
		public static final int tellmyfriend_row = 0x7f03003e;
		public static final int tab_indicator = 0x7f03003d;
		public static final int terms_conditions = 0x7f030040;
		public static final int textview_email = 0x7f030042;
		public static final int transparent = 0x7f030046;
		public static final int textview_corners = 0x7f030041;
		public static final int user_license_agreement = 0x7f030047;
		public static final int tour2 = 0x7f030044;
		public static final int popup_background_corners = 0x7f030028;
		public static final int tour1 = 0x7f030043;
		public static final int tour_icons = 0x7f030045;
		public static final int step4 = 0x7f03003c;
	}
	
	public static final class styleable {
		public static final int[] PageCurlView = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003, 0x7f010004 };
		public static final int PageCurlView_curlMode = 4;
		public static final int PageCurlView_curlSpeed = 1;
		public static final int PageCurlView_enableDebugMode = 0;
		public static final int PageCurlView_initialEdgeOffset = 3;
		public static final int PageCurlView_updateRate = 2;
	}
	
	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0000;

		/**
		 * Application theme.
		 */
		public static final int AppTheme = 0x7f0a0001;
		public static final int CustomTheme = 0x7f0a0002;
	}
	
	public static final class id {
		public static final int Dynamic = 0x7f0b0002;
		public static final int EmailId = 0x7f0b00e0;
		public static final int GRIDVIEW_HOLDER_ID = 0x7f0b0000;
		public static final int LinearLayout = 0x7f0b0074;
		public static final int Simple = 0x7f0b0003;
		public static final int VIEW_HOLDER_ID = 0x7f0b0001;
		public static final int acc_signout = 0x7f0b01e1;
		public static final int access1 = 0x7f0b0071;
		public static final int access2 = 0x7f0b0072;
		public static final int access3 = 0x7f0b0073;
		public static final int access_nums = 0x7f0b0133;
		public static final int accessalertview = 0x7f0b0004;
		public static final int accessnums_popup = 0x7f0b011e;
		public static final int accesstab = 0x7f0b000a;
		public static final int action_settings = 0x7f0b01de;
		public static final int activate = 0x7f0b01e4;
		public static final int active_telephone = 0x7f0b0127;
		public static final int activepinview = 0x7f0b000b;
		public static final int actpin_header = 0x7f0b000d;
		public static final int actpin_text1 = 0x7f0b000e;
		public static final int actpin_text2 = 0x7f0b000f;
		public static final int actpin_text3 = 0x7f0b0010;
		public static final int addcredit_bg = 0x7f0b0011;
		public static final int addcredit_header = 0x7f0b0021;
		public static final int addcredit_pop = 0x7f0b0017;
		public static final int addcredit_text1 = 0x7f0b0022;
		public static final int addcredit_text2 = 0x7f0b0023;
		public static final int addcredit_text3 = 0x7f0b0024;
		public static final int addcredit_text4 = 0x7f0b0025;
		public static final int addcredit_text5 = 0x7f0b0026;
		public static final int addcredit_text6 = 0x7f0b0027;
		public static final int addcreditview = 0x7f0b001f;
		public static final int alert_dialog_layout = 0x7f0b0014;
		public static final int anim_img = 0x7f0b004c;
		public static final int app_reg = 0x7f0b012b;
		public static final int app_telephone = 0x7f0b0132;
		public static final int apptele_cmn_header = 0x7f0b012e;
		public static final int apptelephoneview = 0x7f0b012d;
		public static final int apptourpager = 0x7f0b01d5;
		public static final int back = 0x7f0b0123;
		public static final int backbtn = 0x7f0b012f;
		public static final int balance_corresponding_pin = 0x7f0b013b;
		public static final int balance_text = 0x7f0b004f;
		public static final int bcc = 0x7f0b0144;
		public static final int bcc_addr = 0x7f0b0145;
		public static final int body_layout = 0x7f0b00de;
		public static final int bottom_view = 0x7f0b019b;
		public static final int btn1 = 0x7f0b0077;
		public static final int btn2 = 0x7f0b007b;
		public static final int btn3 = 0x7f0b007f;
		public static final int btn4 = 0x7f0b0083;
		public static final int btn5 = 0x7f0b0087;
		public static final int btn6 = 0x7f0b008b;
		public static final int btn7 = 0x7f0b008f;
		public static final int btn8 = 0x7f0b0093;
		public static final int btn9 = 0x7f0b0097;
		public static final int btnSignUp = 0x7f0b018a;
		public static final int btn_terms_conditions = 0x7f0b0189;
		public static final int c_footer = 0x7f0b003d;
		public static final int calcel_btn = 0x7f0b014c;
		public static final int call_anim_image = 0x7f0b0048;
		public static final int call_contact = 0x7f0b0191;
		public static final int call_dialpad = 0x7f0b00b5;
		public static final int call_eight_btn = 0x7f0b00be;
		public static final int call_five_btn = 0x7f0b00bb;
		public static final int call_four_btn = 0x7f0b00ba;
		public static final int call_hash_btn = 0x7f0b00c2;
		public static final int call_hist = 0x7f0b00a5;
		public static final int call_img = 0x7f0b00ad;
		public static final int call_nine_btn = 0x7f0b00bf;
		public static final int call_number = 0x7f0b00c4;
		public static final int call_numer_edittext = 0x7f0b00b6;
		public static final int call_one_btn = 0x7f0b00b7;
		public static final int call_seven_btn = 0x7f0b00bd;
		public static final int call_six_btn = 0x7f0b00bc;
		public static final int call_star_btn = 0x7f0b00c0;
		public static final int call_three_btn = 0x7f0b00b9;
		public static final int call_two_btn = 0x7f0b00b8;
		public static final int call_type = 0x7f0b004e;
		public static final int call_type_img = 0x7f0b00a9;
		public static final int call_zero_btn = 0x7f0b00c1;
		public static final int callbg = 0x7f0b00a1;
		public static final int calldelete = 0x7f0b00af;
		public static final int calldelete_layout = 0x7f0b00ae;
		public static final int calling_comn_header = 0x7f0b0158;
		public static final int calling_from = 0x7f0b0118;
		public static final int callingcard_cmn_header = 0x7f0b011a;
		public static final int callingcardview = 0x7f0b0119;
		public static final int callinitial_layout = 0x7f0b00a8;
		public static final int callme_cmn_header = 0x7f0b0029;
		public static final int callme_nums = 0x7f0b001e;
		public static final int callmeview = 0x7f0b0028;
		public static final int calltype = 0x7f0b00b4;
		public static final int callundo = 0x7f0b00b0;
		public static final int cancelId = 0x7f0b01e3;
		public static final int cancel_butt = 0x7f0b00fa;
		public static final int cancel_button = 0x7f0b003e;
		public static final int cancel_pin = 0x7f0b01e5;
		public static final int cancont = 0x7f0b01dd;
		public static final int cc = 0x7f0b0142;
		public static final int cc_addr = 0x7f0b0143;
		public static final int cca_back = 0x7f0b011b;
		public static final int cca_contact = 0x7f0b011c;
		public static final int cca_header = 0x7f0b0006;
		public static final int cca_text1 = 0x7f0b0007;
		public static final int cca_text2 = 0x7f0b0008;
		public static final int cellular_fallback = 0x7f0b0129;
		public static final int chat_msg = 0x7f0b0032;
		public static final int chat_msg_from = 0x7f0b0030;
		public static final int checkTerms = 0x7f0b0188;
		public static final int check_item = 0x7f0b0033;
		public static final int close_alert_btn = 0x7f0b0009;
		public static final int comn_footer_bg = 0x7f0b00a7;
		public static final int comn_header_bg = 0x7f0b00a2;
		public static final int compose_btn = 0x7f0b00fb;
		public static final int confirm_password = 0x7f0b0186;
		public static final int confirm_pwd_delete = 0x7f0b0187;
		public static final int cont_photo = 0x7f0b00b3;
		public static final int cont_step1 = 0x7f0b01ac;
		public static final int cont_step2 = 0x7f0b01b0;
		public static final int cont_step3 = 0x7f0b01b4;
		public static final int cont_step4 = 0x7f0b01b8;
		public static final int cont_tour1 = 0x7f0b01d1;
		public static final int cont_tour2 = 0x7f0b01d4;
		public static final int contact_image = 0x7f0b00b2;
		public static final int contact_name = 0x7f0b0036;
		public static final int contact_picture = 0x7f0b0035;
		public static final int contacts_bg = 0x7f0b0038;
		public static final int contacts_comn_header = 0x7f0b0039;
		public static final int contin = 0x7f0b0174;
		public static final int contratesdel = 0x7f0b0045;
		public static final int country = 0x7f0b0168;
		public static final int countryrates_list = 0x7f0b0046;
		public static final int countryrates_popup = 0x7f0b0043;
		public static final int credit2 = 0x7f0b0013;
		public static final int credit3 = 0x7f0b0015;
		public static final int credit_cmn_header = 0x7f0b0012;
		public static final int credit_popup = 0x7f0b0020;
		public static final int creditfrag = 0x7f0b0049;
		public static final int curr_bal = 0x7f0b0019;
		public static final int curr_conn = 0x7f0b012a;
		public static final int date = 0x7f0b00f1;
		public static final int declain_call_layout = 0x7f0b00c9;
		public static final int declain_view_text = 0x7f0b00ca;
		public static final int delcont = 0x7f0b01dc;
		public static final int delete = 0x7f0b00f5;
		public static final int delete_layout = 0x7f0b00f4;
		public static final int deselectall_btn = 0x7f0b01c2;
		public static final int dial_clear_btn = 0x7f0b0053;
		public static final int dial_contacts_btn = 0x7f0b0065;
		public static final int dial_eight_btn = 0x7f0b005e;
		public static final int dial_five_btn = 0x7f0b005a;
		public static final int dial_four_btn = 0x7f0b0059;
		public static final int dial_hash_btn = 0x7f0b0063;
		public static final int dial_history_btn = 0x7f0b0067;
		public static final int dial_nine_btn = 0x7f0b005f;
		public static final int dial_numer_edittext = 0x7f0b0052;
		public static final int dial_one_btn = 0x7f0b0055;
		public static final int dial_seven_btn = 0x7f0b005d;
		public static final int dial_six_btn = 0x7f0b005b;
		public static final int dial_star_btn = 0x7f0b0061;
		public static final int dial_three_btn = 0x7f0b0057;
		public static final int dial_two_btn = 0x7f0b0056;
		public static final int dial_zero_btn = 0x7f0b0062;
		public static final int dialer_call_btn = 0x7f0b0066;
		public static final int dialerview = 0x7f0b004a;
		public static final int did_num = 0x7f0b002e;
		public static final int did_status = 0x7f0b002f;
		public static final int didsbackbtn = 0x7f0b002a;
		public static final int edit_button = 0x7f0b00f9;
		public static final int edit_txt = 0x7f0b019c;
		public static final int editcont = 0x7f0b01db;
		public static final int email = 0x7f0b0034;
		public static final int email_adress = 0x7f0b017d;
		public static final int email_adress_delete = 0x7f0b017f;
		public static final int email_header = 0x7f0b006d;
		public static final int email_pop = 0x7f0b00e2;
		public static final int email_progressbar = 0x7f0b017e;
		public static final int email_text1 = 0x7f0b006e;
		public static final int email_text2 = 0x7f0b006f;
		public static final int emaildel = 0x7f0b00e1;
		public static final int emailids = 0x7f0b009b;
		public static final int emptyfromview = 0x7f0b0115;
		public static final int emptyview = 0x7f0b010c;
		public static final int end = 0x7f0b00c8;
		public static final int end_call_layout = 0x7f0b00cc;
		public static final int faq_signup = 0x7f0b0099;
		public static final int faqview = 0x7f0b0070;
		public static final int forgot_pwd_btn = 0x7f0b00e5;
		public static final int forgot_webView = 0x7f0b009a;
		public static final int friend_email = 0x7f0b01bd;
		public static final int friend_name = 0x7f0b01bc;
		public static final int from = 0x7f0b0146;
		public static final int from_addr = 0x7f0b0147;
		public static final int fromdate = 0x7f0b0114;
		public static final int fromlayout = 0x7f0b0111;
		public static final int frommsg = 0x7f0b0113;
		public static final int getstarted = 0x7f0b00da;
		public static final int golbe = 0x7f0b01cc;
		public static final int group_check = 0x7f0b009c;
		public static final int hdr_tv = 0x7f0b01c9;
		public static final int head_text = 0x7f0b01c0;
		public static final int header_layout = 0x7f0b00d9;
		public static final int help = 0x7f0b0108;
		public static final int help_cmn_header = 0x7f0b009e;
		public static final int help_content = 0x7f0b00a0;
		public static final int helpbackbtn = 0x7f0b009f;
		public static final int helpview = 0x7f0b009d;
		public static final int history_date = 0x7f0b00ac;
		public static final int history_from = 0x7f0b00aa;
		public static final int historyback = 0x7f0b00a3;
		public static final int histoty_btn = 0x7f0b00a4;
		public static final int hlistview = 0x7f0b00a6;
		public static final int icon = 0x7f0b01b9;
		public static final int imgLogin = 0x7f0b00df;
		public static final int imgPassWord = 0x7f0b0181;
		public static final int imgPassWord2 = 0x7f0b0185;
		public static final int imgicon1 = 0x7f0b00f0;
		public static final int incoming_answer_layout = 0x7f0b00c7;
		public static final int incoming_call_layout = 0x7f0b00c6;
		public static final int incommingcallview = 0x7f0b00b1;
		public static final int indicator = 0x7f0b01a3;
		public static final int initial_layout = 0x7f0b00ee;
		public static final int innerates_cmn_header = 0x7f0b015e;
		public static final int inneratesview = 0x7f0b015d;
		public static final int innersms_cmn_header = 0x7f0b01a5;
		public static final int innersmsratesview = 0x7f0b01a4;
		public static final int invite_btn = 0x7f0b01c8;
		public static final int keypad_btn = 0x7f0b00d3;
		public static final int keypad_img = 0x7f0b00d4;
		public static final int keypad_indicater = 0x7f0b00d5;
		public static final int label = 0x7f0b016a;
		public static final int licencebackbtn = 0x7f0b01d9;
		public static final int list_MyAccessNumbers = 0x7f0b011f;
		public static final int listview_contacts = 0x7f0b003c;
		public static final int listview_dids = 0x7f0b002d;
		public static final int listview_message = 0x7f0b00fe;
		public static final int listview_myemails = 0x7f0b01c6;
		public static final int listview_pins = 0x7f0b0137;
		public static final int login_bg = 0x7f0b00d6;
		public static final int login_emaildialog = 0x7f0b006c;
		public static final int login_logo = 0x7f0b00dd;
		public static final int login_rates_cmn_header = 0x7f0b0041;
		public static final int loginalertview = 0x7f0b006b;
		public static final int loginrates_bg = 0x7f0b0040;
		public static final int logo_layout = 0x7f0b00dc;
		public static final int main = 0x7f0b0175;
		public static final int mainTour = 0x7f0b01cb;
		public static final int main_subject = 0x7f0b014a;
		public static final int mainone2 = 0x7f0b0042;
		public static final int mainone3 = 0x7f0b016e;
		public static final int mainone4 = 0x7f0b0170;
		public static final int mainone5 = 0x7f0b0171;
		public static final int mainone6 = 0x7f0b0172;
		public static final int mainone7 = 0x7f0b0173;
		public static final int more2 = 0x7f0b0102;
		public static final int more3 = 0x7f0b0103;
		public static final int more_comn_header = 0x7f0b0100;
		public static final int moreview = 0x7f0b00ff;
		public static final int msg_bg = 0x7f0b00f7;
		public static final int msg_body = 0x7f0b00f3;
		public static final int msg_checkbox = 0x7f0b00ef;
		public static final int msg_cmn_header = 0x7f0b0199;
		public static final int msg_comn_header = 0x7f0b00f8;
		public static final int msg_date = 0x7f0b0031;
		public static final int msg_et_field = 0x7f0b0194;
		public static final int msg_hist = 0x7f0b00fd;
		public static final int msg_listview = 0x7f0b019f;
		public static final int msg_number = 0x7f0b00f2;
		public static final int msgview = 0x7f0b018c;
		public static final int mute_btn = 0x7f0b00d0;
		public static final int mute_img = 0x7f0b00d1;
		public static final int mute_indicater = 0x7f0b00d2;
		public static final int my_acc_phone = 0x7f0b0104;
		public static final int my_activi_pin = 0x7f0b0131;
		public static final int my_cred_10 = 0x7f0b001c;
		public static final int my_cred_20 = 0x7f0b001b;
		public static final int my_cred_50 = 0x7f0b001a;
		public static final int myacc = 0x7f0b01df;
		public static final int myacc_popup = 0x7f0b0130;
		public static final int myacc_settings = 0x7f0b01e0;
		public static final int myaccount = 0x7f0b0120;
		public static final int myaccount_alertdialog = 0x7f0b000c;
		public static final int mypin = 0x7f0b002b;
		public static final int mypins = 0x7f0b001d;
		public static final int mypins_cmn_header = 0x7f0b0135;
		public static final int mypinsview = 0x7f0b0134;
		public static final int name = 0x7f0b0068;
		public static final int name_and_label = 0x7f0b0169;
		public static final int new_chat_msg = 0x7f0b01a0;
		public static final int newmsgview = 0x7f0b0197;
		public static final int no_did_register = 0x7f0b002c;
		public static final int noconts = 0x7f0b01c5;
		public static final int number = 0x7f0b0117;
		public static final int numberRow = 0x7f0b0051;
		public static final int numberRow1 = 0x7f0b0054;
		public static final int numberRow2 = 0x7f0b0058;
		public static final int numberRow3 = 0x7f0b005c;
		public static final int numberRow4 = 0x7f0b0060;
		public static final int numberRow5 = 0x7f0b0064;
		public static final int ok_btn = 0x7f0b003f;
		public static final int outgoing_call_layout = 0x7f0b00cb;
		public static final int pager = 0x7f0b01a2;
		public static final int panel1 = 0x7f0b0078;
		public static final int panel2 = 0x7f0b007c;
		public static final int panel3 = 0x7f0b0080;
		public static final int panel4 = 0x7f0b0084;
		public static final int panel5 = 0x7f0b0088;
		public static final int panel6 = 0x7f0b008c;
		public static final int panel7 = 0x7f0b0090;
		public static final int panel8 = 0x7f0b0094;
		public static final int panel9 = 0x7f0b0098;
		public static final int pau_res = 0x7f0b00c5;
		public static final int pin_alertdialog = 0x7f0b014f;
		public static final int pin_edit_text = 0x7f0b00e8;
		public static final int pin_header = 0x7f0b0150;
		public static final int pin_pop = 0x7f0b00ea;
		public static final int pin_progressbar = 0x7f0b0018;
		public static final int pin_text1 = 0x7f0b0151;
		public static final int pinalertview = 0x7f0b014e;
		public static final int pinldel = 0x7f0b00e9;
		public static final int pinlogin = 0x7f0b00e7;
		public static final int pins_progressbar = 0x7f0b0139;
		public static final int pinsbackbtn = 0x7f0b0136;
		public static final int pre_sms_ratesbg = 0x7f0b0152;
		public static final int precall_anim_layout = 0x7f0b0047;
		public static final int precalling_alertdialog = 0x7f0b0005;
		public static final int precallingview = 0x7f0b0157;
		public static final int pres_sms_cmn = 0x7f0b0153;
		public static final int pwd = 0x7f0b00e4;
		public static final int pwd_alertdialog = 0x7f0b015a;
		public static final int pwd_delete = 0x7f0b0183;
		public static final int pwd_header = 0x7f0b015b;
		public static final int pwd_pop = 0x7f0b00e6;
		public static final int pwd_text1 = 0x7f0b015c;
		public static final int pwdalertview = 0x7f0b0159;
		public static final int pwdlogin = 0x7f0b00e3;
		public static final int quickContactBadge1 = 0x7f0b0112;
		public static final int quickContactBadge2 = 0x7f0b010e;
		public static final int rate = 0x7f0b0167;
		public static final int rates = 0x7f0b0106;
		public static final int rates_alertdialog = 0x7f0b0165;
		public static final int rates_list = 0x7f0b0163;
		public static final int rates_popup = 0x7f0b0160;
		public static final int ratesalertview = 0x7f0b0164;
		public static final int ratesbackbtn = 0x7f0b015f;
		public static final int ratesdel = 0x7f0b0162;
		public static final int ratetxt = 0x7f0b0166;
		public static final int rbshop = 0x7f0b0116;
		public static final int recmnd_footer = 0x7f0b014b;
		public static final int recomend_bg = 0x7f0b013c;
		public static final int recomend_comn_header = 0x7f0b013d;
		public static final int recv_calls = 0x7f0b0126;
		public static final int refer_alertdialog = 0x7f0b0177;
		public static final int refer_bg = 0x7f0b016b;
		public static final int refer_comn_header = 0x7f0b016c;
		public static final int referalertview = 0x7f0b0176;
		public static final int referfriend_popup = 0x7f0b016d;
		public static final int reffrd_header = 0x7f0b0178;
		public static final int reffrd_text1 = 0x7f0b0179;
		public static final int regback = 0x7f0b017c;
		public static final int register_cmn_header = 0x7f0b017b;
		public static final int register_form = 0x7f0b017a;
		public static final int relative = 0x7f0b0016;
		public static final int remm_login = 0x7f0b012c;
		public static final int remove_btn = 0x7f0b00fc;
		public static final int resort_layout = 0x7f0b00d8;
		public static final int row_header = 0x7f0b004b;
		public static final int scroll = 0x7f0b0149;
		public static final int search_contact = 0x7f0b003a;
		public static final int search_contbtn = 0x7f0b019e;
		public static final int search_rates = 0x7f0b0161;
		public static final int searchccadel = 0x7f0b011d;
		public static final int searchcont_rates = 0x7f0b0044;
		public static final int searchdel = 0x7f0b003b;
		public static final int searching_contact = 0x7f0b01c3;
		public static final int searchmsgdel = 0x7f0b019d;
		public static final int searchtodel = 0x7f0b01c4;
		public static final int second_layout = 0x7f0b019a;
		public static final int selectall_btn = 0x7f0b01c1;
		public static final int selected_cont = 0x7f0b01bb;
		public static final int send_back = 0x7f0b018e;
		public static final int send_btn = 0x7f0b014d;
		public static final int send_chat_input = 0x7f0b0195;
		public static final int send_cont_name = 0x7f0b018f;
		public static final int send_cont_number = 0x7f0b0190;
		public static final int send_crash_report = 0x7f0b010b;
		public static final int send_list_msgs = 0x7f0b0192;
		public static final int send_msg_header = 0x7f0b018d;
		public static final int send_new_message = 0x7f0b01a1;
		public static final int send_send_message = 0x7f0b0196;
		public static final int setCallerId = 0x7f0b01e2;
		public static final int settings = 0x7f0b0105;
		public static final int settings2 = 0x7f0b0124;
		public static final int settings3 = 0x7f0b0125;
		public static final int settings_cmn_header = 0x7f0b0122;
		public static final int settingsview = 0x7f0b0121;
		public static final int sign_in_btn = 0x7f0b00ec;
		public static final int signal = 0x7f0b0050;
		public static final int signin_bottom_layout = 0x7f0b00eb;
		public static final int signout_more = 0x7f0b0101;
		public static final int signup_Password = 0x7f0b0182;
		public static final int smsrates = 0x7f0b0107;
		public static final int smsrates_list = 0x7f0b0156;
		public static final int smsratesbackbtn = 0x7f0b01a7;
		public static final int smsratesdel = 0x7f0b0155;
		public static final int smssearch_rates = 0x7f0b0154;
		public static final int sourcenumber = 0x7f0b006a;
		public static final int sourcetype = 0x7f0b0069;
		public static final int spk_btn = 0x7f0b00cd;
		public static final int spk_img = 0x7f0b00ce;
		public static final int spk_indicater = 0x7f0b00cf;
		public static final int status_img = 0x7f0b004d;
		public static final int status_isactive = 0x7f0b013a;
		public static final int step1_signup = 0x7f0b01aa;
		public static final int step1view = 0x7f0b01a8;
		public static final int step2_signup = 0x7f0b01af;
		public static final int step2view = 0x7f0b01ad;
		public static final int step3_signup = 0x7f0b01b3;
		public static final int step3view = 0x7f0b01b1;
		public static final int step4_signup = 0x7f0b01b7;
		public static final int step4view = 0x7f0b01b5;
		public static final int stepsignup = 0x7f0b01a9;
		public static final int subject = 0x7f0b0037;
		public static final int subject_to = 0x7f0b0148;
		public static final int tabviewpager = 0x7f0b00ed;
		public static final int tell2 = 0x7f0b013e;
		public static final int tell3 = 0x7f0b013f;
		public static final int tell_comn = 0x7f0b01bf;
		public static final int tell_footer = 0x7f0b01c7;
		public static final int tellmy_bg = 0x7f0b01be;
		public static final int tellmyfrd_btn = 0x7f0b016f;
		public static final int text1 = 0x7f0b0075;
		public static final int text2 = 0x7f0b0079;
		public static final int text3 = 0x7f0b007d;
		public static final int text4 = 0x7f0b0081;
		public static final int text5 = 0x7f0b0085;
		public static final int text6 = 0x7f0b0089;
		public static final int text7 = 0x7f0b008d;
		public static final int text8 = 0x7f0b0091;
		public static final int text9 = 0x7f0b0095;
		public static final int threeg_if_no_wifi = 0x7f0b0128;
		public static final int time = 0x7f0b00c3;
		public static final int title = 0x7f0b01ba;
		public static final int to = 0x7f0b0140;
		public static final int to_addr = 0x7f0b0141;
		public static final int todate = 0x7f0b0110;
		public static final int tolayout = 0x7f0b010d;
		public static final int tomsg = 0x7f0b010f;
		public static final int topView = 0x7f0b0198;
		public static final int tour1_phone = 0x7f0b01cd;
		public static final int tour1_signup = 0x7f0b01d0;
		public static final int tour2_signup = 0x7f0b01d3;
		public static final int tour_landphone = 0x7f0b01ce;
		public static final int tour_mta_logo = 0x7f0b01cf;
		public static final int tour_step1 = 0x7f0b01ab;
		public static final int tour_step2 = 0x7f0b01ae;
		public static final int tour_step3 = 0x7f0b01b2;
		public static final int tour_step4 = 0x7f0b01b6;
		public static final int tourindicator = 0x7f0b01d6;
		public static final int tourtwoview = 0x7f0b01d2;
		public static final int tv_myPins_Row_list = 0x7f0b0138;
		public static final int type = 0x7f0b00ab;
		public static final int undo = 0x7f0b00f6;
		public static final int user_cmn_header = 0x7f0b01d8;
		public static final int user_license = 0x7f0b0109;
		public static final int userlicence = 0x7f0b01da;
		public static final int userlicenseview = 0x7f0b01d7;
		public static final int v1 = 0x7f0b0076;
		public static final int v2 = 0x7f0b007a;
		public static final int v3 = 0x7f0b007e;
		public static final int v4 = 0x7f0b0082;
		public static final int v5 = 0x7f0b0086;
		public static final int v6 = 0x7f0b008a;
		public static final int v7 = 0x7f0b008e;
		public static final int v8 = 0x7f0b0092;
		public static final int v9 = 0x7f0b0096;
		public static final int version = 0x7f0b010a;
		public static final int view1 = 0x7f0b0180;
		public static final int view2 = 0x7f0b0184;
		public static final int view3 = 0x7f0b0193;
		public static final int view5 = 0x7f0b018b;
		public static final int viewflip = 0x7f0b00d7;
		public static final int visibleview = 0x7f0b01a6;
		public static final int webView_layout = 0x7f0b01ca;
		public static final int what_mtp = 0x7f0b00db;
	}
	
	
	public static final class attr {

		public static final int enableDebugMode = 0x7f010000;

		public static final int curlSpeed = 0x7f010001;

		public static final int updateRate = 0x7f010002;

		public static final int initialEdgeOffset = 0x7f010003;

		public static final int curlMode = 0x7f010004;

	}

	public static final class menu {

		public static final int history_context_menu = 0x7f0c0000;
		public static final int menu_list = 0x7f0c0002;
		public static final int main = 0x7f0c0001;
		public static final int my_numbers_context_menu = 0x7f0c0003;
		public static final int my_pins_context_menu = 0x7f0c0004;

	}
}
