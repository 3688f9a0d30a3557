package com.quadanor.bsyjh.resources;

public final class R {
	public static final class styleable {
		public static final int com_facebook_like_view_auxiliary_view_position = 0x00000004;
		public static final int com_facebook_like_view_foreground_color = 0x00000000;
		public static final int com_facebook_like_view_horizontal_alignment = 0x00000005;
		public static final int com_facebook_like_view_object_id = 0x00000001;
		public static final int com_facebook_like_view_object_type = 0x00000002;
		public static final int com_facebook_like_view_style = 0x00000003;
		public static final int com_facebook_login_view_confirm_logout = 0x00000000;
		public static final int com_facebook_login_view_login_text = 0x00000001;
		public static final int com_facebook_login_view_logout_text = 0x00000002;
		public static final int com_facebook_profile_picture_view_is_cropped = 0x00000001;
		public static final int com_facebook_profile_picture_view_preset_size = 0x00000000;
		public static final int[] com_facebook_like_view = { 0x7f010005,
				0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a };
		public static final int[] com_facebook_login_view = { 0x7f010000,
				0x7f010001, 0x7f010002 };
		public static final int[] com_facebook_profile_picture_view = {
				0x7f010003, 0x7f010004 };
	}

	public static final class transition {
		public static final int explode = 0x7f040000;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f09000e;

		public static final int AppTheme = 0x7f090019;

		public static final int BtnRegister = 0x7f090024;

		public static final int BtnWeChat = 0x7f090025;

		public static final int BtnadminAccount = 0x7f090026;

		public static final int CbAgree = 0x7f090029;

		public static final int Guestbutton = 0x7f090028;

		public static final int Logonbutton = 0x7f090027;

		public static final int MessengerButton = 0x7f090000;

		public static final int MessengerButtonText = 0x7f090007;

		public static final int MessengerButtonText_Blue = 0x7f090008;

		public static final int MessengerButtonText_Blue_Large = 0x7f090009;

		public static final int MessengerButtonText_Blue_Small = 0x7f09000a;

		public static final int MessengerButtonText_White = 0x7f09000b;

		public static final int MessengerButtonText_White_Large = 0x7f09000c;

		public static final int MessengerButtonText_White_Small = 0x7f09000d;

		public static final int MessengerButton_Blue = 0x7f090001;

		public static final int MessengerButton_Blue_Large = 0x7f090002;

		public static final int MessengerButton_Blue_Small = 0x7f090003;

		public static final int MessengerButton_White = 0x7f090004;

		public static final int MessengerButton_White_Large = 0x7f090005;

		public static final int MessengerButton_White_Small = 0x7f090006;

		public static final int MyDialogStyle = 0x7f090015;

		public static final int UnityThemeSelector = 0x7f09002a;

		public static final int com_facebook_button = 0x7f09001b;

		public static final int com_facebook_button_like = 0x7f09001c;

		public static final int com_facebook_button_send = 0x7f09001f;

		public static final int com_facebook_button_share = 0x7f090020;

		public static final int com_facebook_loginview_default_style = 0x7f09001d;

		public static final int com_facebook_loginview_silver_style = 0x7f09001e;

		public static final int dialog = 0x7f090018;

		public static final int mol_base_confirm_text = 0x7f090012;

		public static final int mol_base_item_title = 0x7f090013;

		public static final int mol_base_title_text = 0x7f090011;

		public static final int mol_edit_title = 0x7f090014;

		public static final int mol_myDialog = 0x7f09000f;

		public static final int mol_title_text = 0x7f090010;

		public static final int progress_dialog = 0x7f090017;

		public static final int transcutestyle = 0x7f090016;

		public static final int tooltip_bubble_text = 0x7f09001a;

		public static final int userlist_close = 0x7f090023;

		public static final int userlist_item = 0x7f090021;

		public static final int userlist_username = 0x7f090022;
	}

	public static final class string {
		public static final int AgreeUserPrivacy = 0x7f080021;

		public static final int AppError = 0x7f080054;

		public static final int AppsFlyerKey = 0x7f08001f;

		public static final int CancelLogin = 0x7f08003d;

		public static final int Crash_DialogBtn1 = 0x7f080091;

		public static final int Crash_DialogBtn2 = 0x7f080092;

		public static final int Crash_DialogBtn3 = 0x7f080093;

		public static final int Crash_DialogMessage = 0x7f080090;

		public static final int Crash_DialogTitle = 0x7f08008f;

		public static final int EmailTip = 0x7f080045;

		public static final int Error = 0x7f08004a;

		public static final int ExitTitle = 0x7f080029;

		public static final int GMLogo = 0x7f080035;

		public static final int GMPayCallback = 0x7f08004f;

		public static final int GMPaySubmitSuccess = 0x7f080050;

		public static final int HaveNotWeChat = 0x7f080061;

		public static final int Loading = 0x7f080046;

		public static final int LoginSuccess = 0x7f08003f;

		public static final int Logining = 0x7f080047;

		public static final int NetworkError = 0x7f08004b;

		public static final int NetworkTimeout = 0x7f08004c;

		public static final int NotOpenWeChat = 0x7f080062;

		public static final int NotShareData = 0x7f080088;

		public static final int OK = 0x7f08002b;

		public static final int PasswordAgain = 0x7f080043;

		public static final int PasswordWrong = 0x7f080044;

		public static final int PasswrodTip = 0x7f080042;

		public static final int PayCancel = 0x7f080052;

		public static final int PayError = 0x7f080053;

		public static final int PaySuccess = 0x7f080051;

		public static final int Paying = 0x7f08004e;

		public static final int RegisterSusscess = 0x7f080049;

		public static final int Registering = 0x7f080048;

		public static final int ShareCancel = 0x7f080087;

		public static final int ShareFail = 0x7f080089;

		public static final int ShareSuccess = 0x7f080086;

		public static final int UserNameTip = 0x7f080041;

		public static final int UserPrivacy = 0x7f080020;

		public static final int action_settings = 0x7f08003b;

		public static final int api_balanceerror1 = 0x7f080077;

		public static final int api_balanceerror100 = 0x7f08007e;

		public static final int api_balanceerror2 = 0x7f080078;

		public static final int api_balanceerror3 = 0x7f080079;

		public static final int api_balanceerror4 = 0x7f08007a;

		public static final int api_balanceerror5 = 0x7f08007b;

		public static final int api_balanceerror6 = 0x7f08007c;

		public static final int api_balanceerror7 = 0x7f08007d;

		public static final int api_balanceerrorDaYu100 = 0x7f08007f;

		public static final int api_guestbindfacebook1 = 0x7f080080;

		public static final int api_guestbindfacebook2 = 0x7f080081;

		public static final int api_guestbindfacebook3 = 0x7f080082;

		public static final int api_guestbindfacebook4 = 0x7f080083;

		public static final int api_guestbindfacebook5 = 0x7f080084;

		public static final int api_guestbindfacebook6 = 0x7f080085;

		public static final int api_loginerror1 = 0x7f080064;

		public static final int api_loginerror2 = 0x7f080065;

		public static final int api_loginerror3 = 0x7f080066;

		public static final int api_loginerror4 = 0x7f080067;

		public static final int api_loginerror5 = 0x7f080068;

		public static final int api_loginerror6 = 0x7f080069;

		public static final int api_loginerror7 = 0x7f08006a;

		public static final int api_payapierror1 = 0x7f08006b;

		public static final int api_payapierror10 = 0x7f080070;

		public static final int api_payapierror100 = 0x7f080075;

		public static final int api_payapierror101 = 0x7f080076;

		public static final int api_payapierror11 = 0x7f080071;

		public static final int api_payapierror2 = 0x7f08006c;

		public static final int api_payapierror20 = 0x7f080072;

		public static final int api_payapierror22 = 0x7f080073;

		public static final int api_payapierror23 = 0x7f080074;

		public static final int api_payapierror3 = 0x7f08006d;

		public static final int api_payapierror4 = 0x7f08006e;

		public static final int api_payapierror5 = 0x7f08006f;

		public static final int app_name = 0x7f08001c;

		public static final int btnfacebooktitle = 0x7f080038;

		public static final int btnguesttitle = 0x7f08003a;

		public static final int btnlogintitle = 0x7f080039;

		public static final int btnregtitle = 0x7f080036;

		public static final int cancel = 0x7f08002c;

		public static final int changeaccount = 0x7f080032;

		public static final int changepwtitle = 0x7f080024;

		public static final int clickrungame = 0x7f080031;

		public static final int com_facebook_FacebookContentProvider = 0x7f08001e;

		public static final int com_facebook_image_download_unknown_error = 0x7f0800a6;

		public static final int com_facebook_internet_permission_error_message = 0x7f0800a4;

		public static final int com_facebook_internet_permission_error_title = 0x7f0800a3;

		public static final int com_facebook_like_button_liked = 0x7f08009a;

		public static final int com_facebook_like_button_not_liked = 0x7f080099;

		public static final int com_facebook_loading = 0x7f0800a2;

		public static final int com_facebook_loginview_cancel_action = 0x7f0800a1;

		public static final int com_facebook_loginview_log_in_button = 0x7f08009c;

		public static final int com_facebook_loginview_log_in_button_long =
				0x7f08009d;

		public static final int com_facebook_loginview_log_out_action = 0x7f0800a0;

		public static final int com_facebook_loginview_log_out_button = 0x7f08009b;

		public static final int com_facebook_loginview_logged_in_as = 0x7f08009e;

		public static final int com_facebook_loginview_logged_in_using_facebook =
				0x7f08009f;

		public static final int com_facebook_send_button_text = 0x7f0800a8;

		public static final int com_facebook_share_button_text = 0x7f0800a7;

		public static final int com_facebook_tooltip_default = 0x7f0800a5;

		public static final int consume_failure = 0x7f080098;

		public static final int dialogsubmit = 0x7f08002d;

		public static final int dialogtitle = 0x7f08002e;

		public static final int errorLogin = 0x7f08003e;

		public static final int facebook_app_id = 0x7f08001d;

		public static final int findpwtitle = 0x7f080023;

		public static final int gmmycardLogin = 0x7f08004d;

		public static final int googlepaytitle = 0x7f08005b;

		public static final int guestuptip = 0x7f080063;

		public static final int hello_world = 0x7f08003c;

		public static final int inputPassword = 0x7f080026;

		public static final int inputPassword1 = 0x7f080040;

		public static final int inputUserName = 0x7f080025;

		public static final int isExit = 0x7f08002a;

		public static final int logintitle = 0x7f080022;

		public static final int messenger_send_button_text = 0x7f080000;

		public static final int mol_app_name = 0x7f080001;

		public static final int mol_cancle = 0x7f080006;

		public static final int mol_close = 0x7f080005;

		public static final int mol_email = 0x7f08000e;

		public static final int mol_example = 0x7f080012;

		public static final int mol_expense = 0x7f080002;

		public static final int mol_login = 0x7f080007;

		public static final int mol_login_title = 0x7f08000d;

		public static final int mol_p2g_desine_1 = 0x7f080013;

		public static final int mol_p2g_desine_2 = 0x7f080014;

		public static final int mol_p2g_success = 0x7f080016;

		public static final int mol_password = 0x7f08000f;

		public static final int mol_pay_no = 0x7f080008;

		public static final int mol_pay_text = 0x7f080004;

		public static final int mol_pay_yes = 0x7f080009;

		public static final int mol_phone_num = 0x7f080015;

		public static final int mol_pin = 0x7f08000b;

		public static final int mol_pin_input_title = 0x7f08000c;

		public static final int mol_security_warning = 0x7f08001b;

		public static final int mol_serial_no = 0x7f08000a;

		public static final int mol_ssl_cancel = 0x7f08001a;

		public static final int mol_ssl_continue = 0x7f080019;

		public static final int mol_ssl_warnings_header = 0x7f080018;

		public static final int mol_total_money = 0x7f080003;

		public static final int mol_wall_description = 0x7f080011;

		public static final int mol_wall_select = 0x7f080010;

		public static final int mol_wati_dialog_info = 0x7f080017;

		public static final int pleaseLoginFB = 0x7f080056;

		public static final int purchase_failure = 0x7f080096;

		public static final int purchase_failure_verify = 0x7f080097;

		public static final int query_inventory = 0x7f080095;

		public static final int regtype1 = 0x7f08008a;

		public static final int regtype1000 = 0x7f08008b;

		public static final int regtype1001 = 0x7f08008c;

		public static final int regtype1003 = 0x7f08008d;

		public static final int regtype1007 = 0x7f08008e;

		public static final int setup_isSuccess = 0x7f080094;

		public static final int text1 = 0x7f080055;

		public static final int textAccountLogin = 0x7f080028;

		public static final int textCopy = 0x7f080033;

		public static final int textCopySuccess = 0x7f080034;

		public static final int text_Balance = 0x7f080058;

		public static final int text_Dear = 0x7f080057;

		public static final int text_btnBalance = 0x7f08005e;

		public static final int text_btnGuest_P = 0x7f080060;

		public static final int text_btnfacebook_P = 0x7f08005f;

		public static final int text_cashname = 0x7f08005d;

		public static final int text_paymentMethod = 0x7f080059;

		public static final int text_userid = 0x7f08005c;

		public static final int textwechat = 0x7f080037;

		public static final int timeoutrungame = 0x7f080030;

		public static final int title_activity_gmbind = 0x7f0800b7;

		public static final int title_activity_gmcontrol = 0x7f0800ab;

		public static final int title_activity_gmgoogle_pay = 0x7f0800b3;

		public static final int title_activity_gmjava_script_interface =
				0x7f0800af;

		public static final int title_activity_gmlogin = 0x7f0800a9;

		public static final int title_activity_gmlogin_p = 0x7f0800b6;

		public static final int title_activity_gmmain = 0x7f0800ac;

		public static final int title_activity_gmopen_view = 0x7f0800b2;

		public static final int title_activity_gmpay = 0x7f0800aa;

		public static final int title_activity_gmsplash_screen = 0x7f0800b8;

		public static final int title_activity_gmuser = 0x7f0800ae;

		public static final int title_activity_gmuser_list = 0x7f0800b1;

		public static final int title_activity_gmwecome = 0x7f0800ad;

		public static final int title_activity_open_api = 0x7f0800b5;

		public static final int title_activity_privacy = 0x7f0800b4;

		public static final int title_activity_user_list = 0x7f0800b0;

		public static final int userlisttitle = 0x7f080027;

		public static final int usermanage = 0x7f08005a;

		public static final int welcome = 0x7f08002f;
	}

	public static final class raw {
		public static final int imagebg = 0x7f050000;

		public static final int videobg = 0x7f050001;
	}

	public static final class menu {
		public static final int gmcontrol = 0x7f0b0000;

		public static final int gmgoogle_pay = 0x7f0b0001;

		public static final int gmjava_script_interface = 0x7f0b0002;

		public static final int gmlogin = 0x7f0b0003;

		public static final int gmmain = 0x7f0b0004;

		public static final int gmopen_view = 0x7f0b0005;

		public static final int gmpay = 0x7f0b0006;

		public static final int gmuser = 0x7f0b0007;

		public static final int gmuser_list = 0x7f0b0008;

		public static final int gmwecome = 0x7f0b0009;

		public static final int open_api = 0x7f0b000a;

		public static final int privacy = 0x7f0b000b;

		public static final int user_list = 0x7f0b000c;
	}

	public static final class layout {
		public static final int activity_gmcontrol = 0x7f030000;

		public static final int activity_gmgoogle_pay = 0x7f030001;

		public static final int activity_gmlogin = 0x7f030002;

		public static final int activity_gmmain = 0x7f030003;

		public static final int activity_gmopen_view = 0x7f030004;

		public static final int activity_gmpay = 0x7f030005;

		public static final int activity_gmuser = 0x7f030006;

		public static final int activity_gmuser_list = 0x7f030007;

		public static final int activity_gmwecome = 0x7f030008;

		public static final int activity_open_api = 0x7f030009;

		public static final int activity_privacy = 0x7f03000a;

		public static final int com_facebook_activity_layout = 0x7f03000b;

		public static final int com_facebook_login_fragment = 0x7f03000c;

		public static final int com_facebook_tooltip_bubble = 0x7f03000d;

		public static final int dialog_commom = 0x7f03000e;

		public static final int fragment_gmweb_pay = 0x7f03000f;

		public static final int mainbg_layout = 0x7f030010;

		public static final int messenger_button_send_blue_large = 0x7f030011;

		public static final int messenger_button_send_blue_round = 0x7f030012;

		public static final int messenger_button_send_blue_small = 0x7f030013;

		public static final int messenger_button_send_white_large = 0x7f030014;

		public static final int messenger_button_send_white_round = 0x7f030015;

		public static final int messenger_button_send_white_small = 0x7f030016;

		public static final int mol_msg_dialog = 0x7f030017;

		public static final int mol_p2g_dialog = 0x7f030018;

		public static final int mol_pin_input_dialog = 0x7f030019;

		public static final int mol_wait_dialog = 0x7f03001a;

		public static final int mol_wall_login = 0x7f03001b;

		public static final int mol_wall_pay = 0x7f03001c;

		public static final int mol_wall_select = 0x7f03001d;

		public static final int mol_wallet_select_item = 0x7f03001e;
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0a0000;
	}

	public static final class id {
		public static final int Content = 0x7f0c000f;

		public static final int FBGetFriends = 0x7f0c0016;

		public static final int FBInvite = 0x7f0c0015;

		public static final int FBShare = 0x7f0c0014;

		public static final int GMLogin = 0x7f0c0011;

		public static final int GMLogo = 0x7f0c0027;

		public static final int GMPay = 0x7f0c0012;

		public static final int GMShare = 0x7f0c0013;

		public static final int ImageButton05 = 0x7f0c0021;

		public static final int MainRLayout = 0x7f0c0028;

		public static final int action_settings = 0x7f0c0095;

		public static final int bottom = 0x7f0c0009;

		public static final int box_count = 0x7f0c0006;

		public static final int button = 0x7f0c0007;

		public static final int btn0 = 0x7f0c0030;

		public static final int btn1 = 0x7f0c0033;

		public static final int btn2 = 0x7f0c0036;

		public static final int btn3 = 0x7f0c0039;

		public static final int btn4 = 0x7f0c003c;

		public static final int btn5 = 0x7f0c003f;

		public static final int btn6 = 0x7f0c0042;

		public static final int btn7 = 0x7f0c0045;

		public static final int btn8 = 0x7f0c0048;

		public static final int btn9 = 0x7f0c004b;

		public static final int btnChangeUserLogin = 0x7f0c0052;

		public static final int btnCopy = 0x7f0c001a;

		public static final int btnFb = 0x7f0c0022;

		public static final int btnGuest = 0x7f0c0023;

		public static final int btnLineShare = 0x7f0c0017;

		public static final int btnLogin = 0x7f0c0026;

		public static final int btnRegister = 0x7f0c0025;

		public static final int btnWechat = 0x7f0c0024;

		public static final int cancel = 0x7f0c005f;

		public static final int cbAgree = 0x7f0c0055;

		public static final int center = 0x7f0c000c;

		public static final int com_facebook_body_frame = 0x7f0c0058;

		public static final int com_facebook_button_xout = 0x7f0c005a;

		public static final int com_facebook_fragment_container = 0x7f0c0056;

		public static final int com_facebook_login_activity_progress_bar =
				0x7f0c0057;

		public static final int com_facebook_tooltip_bubble_view_bottom_pointer =
				0x7f0c005c;

		public static final int com_facebook_tooltip_bubble_view_text_body =
				0x7f0c005b;

		public static final int com_facebook_tooltip_bubble_view_top_pointer =
				0x7f0c0059;

		public static final int content = 0x7f0c005e;

		public static final int f0 = 0x7f0c002e;

		public static final int f1 = 0x7f0c0031;

		public static final int f2 = 0x7f0c0034;

		public static final int f3 = 0x7f0c0037;

		public static final int f4 = 0x7f0c003a;

		public static final int f5 = 0x7f0c003d;

		public static final int f6 = 0x7f0c0040;

		public static final int f7 = 0x7f0c0043;

		public static final int f8 = 0x7f0c0046;

		public static final int f9 = 0x7f0c0049;

		public static final int gmlogin = 0x7f0c001c;

		public static final int gmuser = 0x7f0c002a;

		public static final int gmuserlist = 0x7f0c002b;

		public static final int gmwecome = 0x7f0c004c;

		public static final int gridLayout1 = 0x7f0c0020;

		public static final int inline = 0x7f0c000a;

		public static final int large = 0x7f0c0000;

		public static final int left = 0x7f0c000d;

		public static final int linearLayout1 = 0x7f0c004f;

		public static final int mainbglayout = 0x7f0c001d;

		public static final int messenger_send_button = 0x7f0c0061;

		public static final int mol_affirm = 0x7f0c0065;

		public static final int mol_alter_msg = 0x7f0c0062;

		public static final int mol_balance_state = 0x7f0c0086;

		public static final int mol_cancel = 0x7f0c0064;

		public static final int mol_description = 0x7f0c0072;

		public static final int mol_descriptionId = 0x7f0c0080;

		public static final int mol_despair = 0x7f0c008e;

		public static final int mol_email = 0x7f0c0085;

		public static final int mol_folder = 0x7f0c0081;

		public static final int mol_folder_content = 0x7f0c0089;

		public static final int mol_folder_image = 0x7f0c0082;

		public static final int mol_is_banlance = 0x7f0c0088;

		public static final int mol_is_selected = 0x7f0c0092;

		public static final int mol_isfolder = 0x7f0c007f;

		public static final int mol_loading_dialog = 0x7f0c0079;

		public static final int mol_login = 0x7f0c0063;

		public static final int mol_login_info = 0x7f0c0075;

		public static final int mol_money_group = 0x7f0c006c;

		public static final int mol_money_type = 0x7f0c0084;

		public static final int mol_other_wallets = 0x7f0c008d;

		public static final int mol_other_wallets_btn = 0x7f0c008c;

		public static final int mol_pay_points = 0x7f0c0083;

		public static final int mol_pay_toall_money = 0x7f0c0094;

		public static final int mol_paytogo_clear = 0x7f0c0068;

		public static final int mol_paytogo_description = 0x7f0c0066;

		public static final int mol_paytogo_msisdn = 0x7f0c0067;

		public static final int mol_paytogo_singin = 0x7f0c0070;

		public static final int mol_paytogo_submit = 0x7f0c0071;

		public static final int mol_phone_loading = 0x7f0c0069;

		public static final int mol_phone_num = 0x7f0c006a;

		public static final int mol_pin_code = 0x7f0c0074;

		public static final int mol_pin_input = 0x7f0c0076;

		public static final int mol_point_opertor = 0x7f0c0087;

		public static final int mol_progress = 0x7f0c0077;

		public static final int mol_selectorList = 0x7f0c0090;

		public static final int mol_serial_no = 0x7f0c0073;

		public static final int mol_ten_money = 0x7f0c006f;

		public static final int mol_three_five = 0x7f0c006e;

		public static final int mol_three_money = 0x7f0c006d;

		public static final int mol_total_money_points = 0x7f0c0093;

		public static final int mol_wait_info = 0x7f0c0078;

		public static final int mol_wallet_email = 0x7f0c007b;

		public static final int mol_wallet_info = 0x7f0c007d;

		public static final int mol_wallet_pay = 0x7f0c007e;

		public static final int mol_wallet_pays = 0x7f0c008f;

		public static final int mol_wallet_pwd = 0x7f0c007c;

		public static final int mol_wallet_select_list = 0x7f0c0091;

		public static final int mol_wallet_title_line = 0x7f0c007a;

		public static final int mol_you_need_points = 0x7f0c008a;

		public static final int mol_you_own_points = 0x7f0c008b;

		public static final int normal = 0x7f0c0001;

		public static final int open_graph = 0x7f0c0003;

		public static final int page = 0x7f0c0004;

		public static final int right = 0x7f0c000e;

		public static final int scrollView = 0x7f0c0053;

		public static final int scrollView1 = 0x7f0c0010;

		public static final int scrollView2 = 0x7f0c002c;

		public static final int small = 0x7f0c0002;

		public static final int standard = 0x7f0c0008;

		public static final int submit = 0x7f0c0060;

		public static final int test2 = 0x7f0c0018;

		public static final int textRegType = 0x7f0c0050;

		public static final int textUserName = 0x7f0c0051;

		public static final int text_UserId = 0x7f0c0019;

		public static final int text_cash = 0x7f0c001b;

		public static final int title = 0x7f0c005d;

		public static final int top = 0x7f0c000b;

		public static final int txt = 0x7f0c006b;

		public static final int txtPrivacy = 0x7f0c0054;

		public static final int txtPwd = 0x7f0c001f;

		public static final int txtRunGame = 0x7f0c004d;

		public static final int txtTimeOutRunGame = 0x7f0c004e;

		public static final int txtUserName = 0x7f0c001e;

		public static final int unknown = 0x7f0c0005;

		public static final int userlistbox = 0x7f0c002d;

		public static final int username0 = 0x7f0c002f;

		public static final int username1 = 0x7f0c0032;

		public static final int username2 = 0x7f0c0035;

		public static final int username3 = 0x7f0c0038;

		public static final int username4 = 0x7f0c003b;

		public static final int username5 = 0x7f0c003e;

		public static final int username6 = 0x7f0c0041;

		public static final int username7 = 0x7f0c0044;

		public static final int username8 = 0x7f0c0047;

		public static final int username9 = 0x7f0c004a;

		public static final int webView = 0x7f0c0029;
	}

	public static final class drawable {
		public static final int app_icon = 0x7f020000;

		public static final int bg_dialog_left_white = 0x7f020001;

		public static final int bg_dialog_right_white = 0x7f020002;

		public static final int bg_round_white = 0x7f020003;

		public static final int btn_gmplay = 0x7f020004;

		public static final int btn_googleplay = 0x7f020005;

		public static final int btn_selector = 0x7f020006;

		public static final int btnimg1 = 0x7f020007;

		public static final int btnimg2 = 0x7f020008;

		public static final int btnlogo = 0x7f020009;

		public static final int card = 0x7f02000a;

		public static final int checkbox = 0x7f02000b;

		public static final int checkbox_checked = 0x7f02000c;

		public static final int checkbox_normal = 0x7f02000d;

		public static final int com_facebook_button_background = 0x7f02000e;

		public static final int com_facebook_button_blue_focused = 0x7f02000f;

		public static final int com_facebook_button_blue_normal = 0x7f020010;

		public static final int com_facebook_button_blue_pressed = 0x7f020011;

		public static final int com_facebook_button_grey_focused = 0x7f020012;

		public static final int com_facebook_button_grey_normal = 0x7f020013;

		public static final int com_facebook_button_grey_pressed = 0x7f020014;

		public static final int com_facebook_button_icon = 0x7f020015;

		public static final int com_facebook_button_like_background = 0x7f020016;

		public static final int com_facebook_button_like_icon_selected =
				0x7f020017;

		public static final int com_facebook_button_login_silver_background =
				0x7f020018;

		public static final int com_facebook_button_send_background = 0x7f020019;

		public static final int com_facebook_button_send_icon = 0x7f02001a;

		public static final int com_facebook_close = 0x7f02001b;

		public static final int com_facebook_inverse_icon = 0x7f02001c;

		public static final int com_facebook_logo = 0x7f02001d;

		public static final int com_facebook_picker_magnifier = 0x7f02001e;

		public static final int com_facebook_profile_picture_blank_portrait =
				0x7f02001f;

		public static final int com_facebook_profile_picture_blank_square =
				0x7f020020;

		public static final int com_facebook_tooltip_black_background =
				0x7f020021;

		public static final int com_facebook_tooltip_black_bottomnub =
				0x7f020022;

		public static final int com_facebook_tooltip_black_topnub = 0x7f020023;

		public static final int com_facebook_tooltip_black_xout = 0x7f020024;

		public static final int com_facebook_tooltip_blue_background =
				0x7f020025;

		public static final int com_facebook_tooltip_blue_bottomnub =
				0x7f020026;

		public static final int com_facebook_tooltip_blue_topnub = 0x7f020027;

		public static final int com_facebook_tooltip_blue_xout = 0x7f020028;

		public static final int common_full_open_on_phone = 0x7f020029;

		public static final int common_ic_googleplayservices = 0x7f02002a;

		public static final int delete_selector = 0x7f02002b;

		public static final int down_selector_1 = 0x7f02002c;

		public static final int down_selector_2 = 0x7f02002d;

		public static final int googleplaybg = 0x7f02002e;

		public static final int greenbgx3 = 0x7f02002f;

		public static final int group_bg = 0x7f020030;

		public static final int group_bottom_bg = 0x7f020031;

		public static final int group_top_bg = 0x7f020032;

		public static final int ic_launcher = 0x7f020033;

		public static final int ic_mail = 0x7f020034;

		public static final int login_bg = 0x7f020035;

		public static final int login_bottom = 0x7f020036;

		public static final int login_center = 0x7f020037;

		public static final int login_closebtn = 0x7f020038;

		public static final int login_conbg = 0x7f020039;

		public static final int login_conline1 = 0x7f02003a;

		public static final int login_conline2 = 0x7f02003b;

		public static final int login_contextbg = 0x7f02003c;

		public static final int login_contextbg2 = 0x7f02003d;

		public static final int login_facebook = 0x7f02003e;

		public static final int login_guest_cn = 0x7f02003f;

		public static final int login_login_cn = 0x7f020040;

		public static final int login_morefun = 0x7f020041;

		public static final int login_passbtn = 0x7f020042;

		public static final int login_register_cn = 0x7f020043;

		public static final int login_topclosebtn = 0x7f020044;

		public static final int login_toptitlebg = 0x7f020045;

		public static final int login_usernameico = 0x7f020046;

		public static final int login_wechat = 0x7f020047;

		public static final int login_wechat2 = 0x7f020048;

		public static final int mainbg = 0x7f020049;

		public static final int mainbtnfb = 0x7f02004a;

		public static final int mainbtnguest = 0x7f02004b;

		public static final int mainbtnlogin = 0x7f02004c;

		public static final int mainbtnregister = 0x7f02004d;

		public static final int messenger_bubble_large_blue = 0x7f02004e;

		public static final int messenger_bubble_large_white = 0x7f02004f;

		public static final int messenger_bubble_small_blue = 0x7f020050;

		public static final int messenger_bubble_small_white = 0x7f020051;

		public static final int messenger_button_blue_bg_round = 0x7f020052;

		public static final int messenger_button_blue_bg_selector = 0x7f020053;

		public static final int messenger_button_send_round_shadow = 0x7f020054;

		public static final int messenger_button_white_bg_round = 0x7f020055;

		public static final int messenger_button_white_bg_selector = 0x7f020056;

		public static final int mol_btn_back = 0x7f020057;

		public static final int mol_btn_back_onclick = 0x7f020058;

		public static final int mol_btn_bg = 0x7f020059;

		public static final int mol_btn_unable = 0x7f02005a;

		public static final int mol_click_back = 0x7f02005b;

		public static final int mol_edit_bg = 0x7f02005c;

		public static final int mol_folder = 0x7f02005d;

		public static final int mol_go = 0x7f02005e;

		public static final int mol_input_text_clear = 0x7f02005f;

		public static final int mol_logo = 0x7f020060;

		public static final int mol_p2g = 0x7f020061;

		public static final int mol_unfolder = 0x7f020062;

		public static final int notify_panel_notification_icon_bg = 0x7f020063;

		public static final int powered_by_google_dark = 0x7f020064;

		public static final int powered_by_google_light = 0x7f020065;

		public static final int unity_static_splash = 0x7f020066;

		public static final int userlist_close = 0x7f020067;

		public static final int wecome_bg1 = 0x7f020068;

		public static final int wecome_bg2 = 0x7f020069;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070000;

		public static final int activity_vertical_margin = 0x7f070001;

		public static final int com_facebook_likeboxcountview_border_radius =
				0x7f070028;

		public static final int com_facebook_likeboxcountview_border_width =
				0x7f070029;

		public static final int com_facebook_likeboxcountview_caret_height =
				0x7f070027;

		public static final int com_facebook_likeboxcountview_caret_width =
				0x7f070026;

		public static final int com_facebook_likeboxcountview_text_padding =
				0x7f07002b;

		public static final int com_facebook_likeboxcountview_text_size =
				0x7f07002a;

		public static final int com_facebook_likeview_edge_padding = 0x7f070024;

		public static final int com_facebook_likeview_internal_padding =
				0x7f070025;

		public static final int com_facebook_likeview_text_size = 0x7f070023;

		public static final int com_facebook_profilepictureview_preset_size_large =
				0x7f07002e;

		public static final int com_facebook_profilepictureview_preset_size_normal =
				0x7f07002d;

		public static final int com_facebook_profilepictureview_preset_size_small =
				0x7f07002c;

		public static final int com_facebook_share_button_compound_drawable_padding =
				0x7f07002f;

		public static final int com_facebook_share_button_padding_bottom =
				0x7f070030;

		public static final int com_facebook_share_button_padding_left =
				0x7f070031;

		public static final int com_facebook_share_button_padding_right =
				0x7f070032;

		public static final int com_facebook_share_button_padding_top =
				0x7f070033;

		public static final int com_facebook_share_button_text_size = 0x7f070034;

		public static final int com_facebook_tooltip_horizontal_padding =
				0x7f070035;

		public static final int mol_activity_horizontal_margin = 0x7f070002;

		public static final int mol_activity_vertical_margin = 0x7f070003;

		public static final int mol_confirm_botton = 0x7f070021;

		public static final int mol_confirm_text = 0x7f070018;

		public static final int mol_dialog_width = 0x7f070004;

		public static final int mol_info_height = 0x7f07001c;

		public static final int mol_input_error_height = 0x7f07000a;

		public static final int mol_item_small_text = 0x7f070019;

		public static final int mol_item_text = 0x7f070016;

		public static final int mol_item_text2 = 0x7f070017;

		public static final int mol_line_distance = 0x7f070020;

		public static final int mol_line_pad_top = 0x7f07001f;

		public static final int mol_line_padding = 0x7f070012;

		public static final int mol_line_padding_small = 0x7f070013;

		public static final int mol_login_pin_height = 0x7f070008;

		public static final int mol_padding_dialog_width = 0x7f070005;

		public static final int mol_pagtogo_info = 0x7f07001b;

		public static final int mol_pay_line_height = 0x7f070010;

		public static final int mol_payment_dialog_height = 0x7f07000e;

		public static final int mol_payment_minute = 0x7f07000c;

		public static final int mol_payment_state = 0x7f07001e;

		public static final int mol_paytogo_dialog = 0x7f070009;

		public static final int mol_paytogo_info = 0x7f07000d;

		public static final int mol_pb_size = 0x7f070007;

		public static final int mol_pb_wait_height = 0x7f070006;

		public static final int mol_progressbar_height = 0x7f070022;

		public static final int mol_select_itme_height = 0x7f07000b;

		public static final int mol_select_wallet_height = 0x7f07001a;

		public static final int mol_title_botton_padding = 0x7f070011;

		public static final int mol_title_text = 0x7f070015;

		public static final int mol_title_text_width = 0x7f07001d;

		public static final int mol_wallet_select_dialog_height = 0x7f07000f;

		public static final int mold_padding = 0x7f070014;
	}

	public static final class color {
		public static final int black = 0x7f060005;

		public static final int colorAccent = 0x7f060002;

		public static final int colorPrimary = 0x7f060000;

		public static final int colorPrimaryDark = 0x7f060001;

		public static final int com_facebook_blue = 0x7f060018;

		public static final int com_facebook_button_background_color =
				0x7f06001d;

		public static final int com_facebook_button_background_color_disabled =
				0x7f06001e;

		public static final int com_facebook_button_background_color_pressed =
				0x7f06001f;

		public static final int com_facebook_button_like_background_color_selected =
				0x7f060020;

		public static final int com_facebook_button_login_silver_background_color =
				0x7f060021;

		public static final int com_facebook_button_login_silver_background_color_pressed =
				0x7f060022;

		public static final int com_facebook_button_send_background_color =
				0x7f060023;

		public static final int com_facebook_button_send_background_color_pressed =
				0x7f060024;

		public static final int com_facebook_likeboxcountview_border_color =
				0x7f06001a;

		public static final int com_facebook_likeboxcountview_text_color =
				0x7f06001b;

		public static final int com_facebook_likeview_text_color = 0x7f060019;

		public static final int com_facebook_share_button_text_color = 0x7f06001c;

		public static final int commom_background = 0x7f06000d;

		public static final int font_blue = 0x7f06000b;

		public static final int font_common_1 = 0x7f060009;

		public static final int font_common_2 = 0x7f06000a;

		public static final int font_gray_b = 0x7f060006;

		public static final int font_green = 0x7f06000c;

		public static final int font_tab_0 = 0x7f060008;

		public static final int font_tab_1 = 0x7f060007;

		public static final int mainColor = 0x7f060003;

		public static final int mol_black = 0x7f060014;

		public static final int mol_black_1 = 0x7f060015;

		public static final int mol_gray = 0x7f06000e;

		public static final int mol_gray_1 = 0x7f060017;

		public static final int mol_input_txtcolor = 0x7f060013;

		public static final int mol_opertor = 0x7f060011;

		public static final int mol_pink = 0x7f060012;

		public static final int mol_red = 0x7f060010;

		public static final int mol_text_red = 0x7f060016;

		public static final int mol_white = 0x7f06000f;

		public static final int white = 0x7f060004;
	}

	public static final class attr {
		public static final int auxiliary_view_position = 0x7f010009;

		public static final int confirm_logout = 0x7f010000;

		public static final int foreground_color = 0x7f010005;

		public static final int horizontal_alignment = 0x7f01000a;

		public static final int is_cropped = 0x7f010004;

		public static final int login_text = 0x7f010001;

		public static final int logout_text = 0x7f010002;

		public static final int object_id = 0x7f010006;

		public static final int object_type = 0x7f010007;

		public static final int preset_size = 0x7f010003;

		public static final int style = 0x7f010008;
	}
}
