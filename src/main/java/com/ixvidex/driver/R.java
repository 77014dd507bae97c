package com.ixvidex.driver;

public final class R {

    private R() {
    }

    public static final class anim {

        public static final int blinking = 0x7f01000c;
        public static final int slide_in_top = 0x7f01002b;
        public static final int slide_out_bottom = 0x7f01002c;

        private anim() {
        }
    }

    public static final class array {

        public static final int payment_methods = 0x7f030000;

        private array() {
        }
    }

    public static final class attr {

        public static final int badgeBackgroundColor = 0x7f040048;
        public static final int badgeSelectedBackgroundColor = 0x7f04004a;
        public static final int badgeSelectedTextColor = 0x7f04004b;
        public static final int badgeTextColor = 0x7f04004d;
        public static final int badgeTextSize = 0x7f04004e;
        public static final int tabTextSize = 0x7f040333;

        private attr() {
        }
    }

    public static final class color {

        public static final int badge_color = 0x7f060021;
        public static final int badge_text_color = 0x7f060022;
        public static final int colorAccent = 0x7f060034;
        public static final int colorBackground = 0x7f060035;
        public static final int colorBlack = 0x7f060036;
        public static final int colorBlue = 0x7f060037;
        public static final int colorBrown = 0x7f060038;
        public static final int colorBrownDark = 0x7f060039;
        public static final int colorBrownLight = 0x7f06003a;
        public static final int colorDarkerGray = 0x7f06003b;
        public static final int colorError = 0x7f06003c;
        public static final int colorGray = 0x7f06003d;
        public static final int colorGrayDark = 0x7f06003e;
        public static final int colorGrayLight = 0x7f06003f;
        public static final int colorGreen = 0x7f060040;
        public static final int colorGreenDark = 0x7f060041;
        public static final int colorGreenLight = 0x7f060042;
        public static final int colorOesteX = 0x7f060043;
        public static final int colorOk = 0x7f060044;
        public static final int colorOnBackground = 0x7f060045;
        public static final int colorOnError = 0x7f060046;
        public static final int colorOnPrimary = 0x7f060047;
        public static final int colorOnSecondary = 0x7f060048;
        public static final int colorOnSurface = 0x7f060049;
        public static final int colorOrange = 0x7f06004a;
        public static final int colorOrangeDark = 0x7f06004b;
        public static final int colorOrangeLight = 0x7f06004c;
        public static final int colorPrimary = 0x7f06004d;
        public static final int colorPrimaryDark = 0x7f06004e;
        public static final int colorPrimaryVariant = 0x7f06004f;
        public static final int colorPurple = 0x7f060050;
        public static final int colorPurpleDark = 0x7f060051;
        public static final int colorPurpleLight = 0x7f060052;
        public static final int colorRed = 0x7f060053;
        public static final int colorRedDark = 0x7f060054;
        public static final int colorRedLight = 0x7f060055;
        public static final int colorSecondary = 0x7f060056;
        public static final int colorSecondaryVariant = 0x7f060057;
        public static final int colorSurface = 0x7f060058;
        public static final int colorWhite = 0x7f060059;
        public static final int colorYellow = 0x7f06005a;
        public static final int colorYellowDark = 0x7f06005b;
        public static final int colorYellowLight = 0x7f06005c;
        public static final int greyDisabled = 0x7f060098;
        public static final int greyPrimary = 0x7f060099;
        public static final int greySecondary = 0x7f06009a;

        private color() {
        }
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f07004f;
        public static final int activity_vertical_margin = 0x7f070050;
        public static final int badge_text_size = 0x7f070052;
        public static final int bottom_status_bar_content_height = 0x7f070053;
        public static final int bottom_status_bar_height = 0x7f070054;
        public static final int fab_margin = 0x7f070095;
        public static final int field_width_standard = 0x7f070099;
        public static final int icon_bottom_margin = 0x7f0700a1;
        public static final int icon_top_margin = 0x7f0700a2;
        public static final int padding_button = 0x7f070189;
        public static final int padding_latlng_bounds = 0x7f07018a;
        public static final int tab_text_max_width = 0x7f07018f;
        public static final int title_bottom_margin = 0x7f070191;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int account_outline = 0x7f08005c;
        public static final int background_green = 0x7f080061;
        public static final int background_orange = 0x7f080062;
        public static final int background_red = 0x7f080063;
        public static final int badge_background = 0x7f080064;
        public static final int badge_conversation = 0x7f080065;
        public static final int badge_red = 0x7f080066;
        public static final int bg_black = 0x7f080067;
        public static final int bg_detail = 0x7f080068;
        public static final int bg_edittext = 0x7f080069;
        public static final int bg_icon = 0x7f08006a;
        public static final int bg_info = 0x7f08006b;
        public static final int bg_info_white = 0x7f08006c;
        public static final int bg_send = 0x7f08006d;
        public static final int bg_text = 0x7f08006e;
        public static final int button_bg = 0x7f080077;
        public static final int button_blue = 0x7f080078;
        public static final int button_green = 0x7f080079;
        public static final int button_orange = 0x7f08007a;
        public static final int button_red = 0x7f08007b;
        public static final int button_white = 0x7f08007c;
        public static final int camera_outline = 0x7f08007d;
        public static final int driver = 0x7f080097;
        public static final int email_outline = 0x7f080098;
        public static final int ic_account_cash_outline_black_24dp = 0x7f08009b;
        public static final int ic_account_circle_outline_white_24dp = 0x7f08009c;
        public static final int ic_account_circle_white_48dp = 0x7f08009d;
        public static final int ic_account_outline_black_24dp = 0x7f08009e;
        public static final int ic_account_tie_white_48dp = 0x7f08009f;
        public static final int ic_alert_circle_outline_white_24dp = 0x7f0800a0;
        public static final int ic_battery_off_outline_white_24dp = 0x7f0800a1;
        public static final int ic_bell_off_white_48dp = 0x7f0800a2;
        public static final int ic_bell_outline_black_24dp = 0x7f0800a3;
        public static final int ic_bell_ring_outline_white_24dp = 0x7f0800a4;
        public static final int ic_car_off_white_24dp = 0x7f0800a5;
        public static final int ic_car_white_24dp = 0x7f0800a6;
        public static final int ic_cellphone_android_white_24dp = 0x7f0800a7;
        public static final int ic_cellphone_arrow_down_white_48dp = 0x7f0800a8;
        public static final int ic_cellphone_sound_white_24dp = 0x7f0800a9;
        public static final int ic_check_all_white_18dp = 0x7f0800aa;
        public static final int ic_check_white_18dp = 0x7f0800ab;
        public static final int ic_chevron_left = 0x7f0800ad;
        public static final int ic_chevron_left_white_24dp = 0x7f0800ae;
        public static final int ic_chevron_right_white_24dp = 0x7f0800af;
        public static final int ic_chevron_up_black_24dp = 0x7f0800b0;
        public static final int ic_clock_digital_white_24dp = 0x7f0800b3;
        public static final int ic_clock_outline_white_18dp = 0x7f0800b4;
        public static final int ic_close_white_24dp = 0x7f0800b5;
        public static final int ic_cloud_braces_white_24dp = 0x7f0800b6;
        public static final int ic_cloud_search_outline_white_48dp = 0x7f0800b7;
        public static final int ic_cog_outline_black_24dp = 0x7f0800b8;
        public static final int ic_comment_text_outline_black_24dp = 0x7f0800b9;
        public static final int ic_contacts_outline_black_24dp = 0x7f0800ba;
        public static final int ic_crosshairs_gps_black_24dp = 0x7f0800bb;
        public static final int ic_crosshairs_gps_off_white_24dp = 0x7f0800bc;
        public static final int ic_crosshairs_gps_white_24dp = 0x7f0800bd;
        public static final int ic_developer_board_black_24dp = 0x7f0800be;
        public static final int ic_download_white_24dp = 0x7f0800bf;
        public static final int ic_download_white_48dp = 0x7f0800c0;
        public static final int ic_driver_marker = 0x7f0800c1;
        public static final int ic_form_select_black_24dp = 0x7f0800c3;
        public static final int ic_format_list_bulleted_black_24dp = 0x7f0800c4;
        public static final int ic_format_list_bulleted_white_24dp = 0x7f0800c5;
        public static final int ic_forum_outline_white_48dp = 0x7f0800c6;
        public static final int ic_google_maps_white_24dp = 0x7f0800c7;
        public static final int ic_logout_black_24dp = 0x7f0800ca;
        public static final int ic_map_marker_off_white_48dp = 0x7f0800cb;
        public static final int ic_map_marker_outline_black_24dp = 0x7f0800cc;
        public static final int ic_map_marker_right_outline_black_24dp = 0x7f0800cd;
        public static final int ic_marker_passanger = 0x7f0800ce;
        public static final int ic_menu_black_24dp = 0x7f0800cf;
        public static final int ic_menu_notifications = 0x7f0800d0;
        public static final int ic_message_text_white_24dp = 0x7f0800d1;
        public static final int ic_microphone_outline_white_24dp = 0x7f0800d2;
        public static final int ic_microphone_white_18dp = 0x7f0800d3;
        public static final int ic_microphone_white_24dp = 0x7f0800d4;
        public static final int ic_near_me_white_24dp = 0x7f0800d9;
        public static final int ic_pause_white_24dp = 0x7f0800da;
        public static final int ic_phone_white_24dp = 0x7f0800db;
        public static final int ic_play_white_24dp = 0x7f0800de;
        public static final int ic_profile_image = 0x7f0800df;
        public static final int ic_progress_wrench_white_48dp = 0x7f0800e0;
        public static final int ic_refresh_white_24dp = 0x7f0800e1;
        public static final int ic_restart_black_24dp = 0x7f0800e2;
        public static final int ic_rider_marker = 0x7f0800e3;
        public static final int ic_rider_marker_icon = 0x7f0800e4;
        public static final int ic_send_white_24dp = 0x7f0800e5;
        public static final int ic_server_network_off_white_24dp = 0x7f0800e6;
        public static final int ic_server_network_off_white_48dp = 0x7f0800e7;
        public static final int ic_server_network_white_24dp = 0x7f0800e8;
        public static final int ic_steering_off_white_48dp = 0x7f0800e9;
        public static final int ic_sync_white_24dp = 0x7f0800ea;
        public static final int ic_taxi_white_24dp = 0x7f0800eb;
        public static final int ic_taxi_white_36dp = 0x7f0800ec;
        public static final int ic_ticket_percent_white_48dp = 0x7f0800ed;
        public static final int ic_youtube_black_24dp = 0x7f0800f0;
        public static final int marker_botton_bg = 0x7f0800f1;
        public static final int message_send = 0x7f0800fc;
        public static final int mic_button_bg = 0x7f0800fd;
        public static final int my_message = 0x7f080107;
        public static final int phone_outline = 0x7f080115;
        public static final int ixvidex_driver = 0x7f080116;
        public static final int text_bg_red = 0x7f080118;
        public static final int you_message = 0x7f08012f;

        private drawable() {
        }
    }

    public static final class id {

        public static final int FINALIZAR = 0x7f090004;
        public static final int acceptButton = 0x7f090010;
        public static final int aceptar = 0x7f090032;
        public static final int actionLayout = 0x7f090034;
        public static final int action_account_balance = 0x7f090035;
        public static final int action_account_status = 0x7f090036;
        public static final int action_bauchers = 0x7f09003e;
        public static final int action_call_base_one = 0x7f09003f;
        public static final int action_call_base_two = 0x7f090040;
        public static final int action_chats = 0x7f090041;
        public static final int action_force = 0x7f090045;
        public static final int action_history = 0x7f090046;
        public static final int action_logout = 0x7f090048;
        public static final int action_next = 0x7f09004e;
        public static final int action_notification = 0x7f09004f;
        public static final int action_payment_code = 0x7f090050;
        public static final int action_prev = 0x7f090051;
        public static final int action_refresh = 0x7f090052;
        public static final int action_settings = 0x7f090053;
        public static final int action_sugerencia = 0x7f090054;
        public static final int action_update = 0x7f090056;
        public static final int action_wifi = 0x7f090057;
        public static final int activity_pass_reset = 0x7f09005a;
        public static final int address = 0x7f09005c;
        public static final int address_layout = 0x7f09005d;
        public static final int amount = 0x7f090064;
        public static final int amount_row = 0x7f090065;
        public static final int amoutText = 0x7f090066;
        public static final int app = 0x7f09006a;
        public static final int app_map = 0x7f09006b;
        public static final int app_text = 0x7f09006c;
        public static final int app_version = 0x7f09006d;
        public static final int arrivedButton = 0x7f09006e;
        public static final int author = 0x7f090071;
        public static final int background = 0x7f090076;
        public static final int balance = 0x7f090077;
        public static final int battery_row = 0x7f09007a;
        public static final int bauchera = 0x7f09007b;
        public static final int bauchera_error = 0x7f09007c;
        public static final int bearing_row = 0x7f09007d;
        public static final int bottom_sheet_maps = 0x7f090082;
        public static final int boucher_code = 0x7f090083;
        public static final int boucher_code_txt = 0x7f090084;
        public static final int btnChangeImage = 0x7f09008b;
        public static final int btnFuera = 0x7f09008c;
        public static final int btnLibre = 0x7f09008d;
        public static final int btnSendCode = 0x7f09008e;
        public static final int btnVerifyCode = 0x7f09008f;
        public static final int button_row = 0x7f090091;
        public static final int button_save = 0x7f090092;
        public static final int callButton = 0x7f090094;
        public static final int cancelar = 0x7f090097;
        public static final int card = 0x7f090098;
        public static final int card_view = 0x7f090099;
        public static final int center_txt = 0x7f09009c;
        public static final int centros_error = 0x7f09009e;
        public static final int chat = 0x7f0900a1;
        public static final int chatButton = 0x7f0900a2;
        public static final int check_desviacion = 0x7f0900a3;
        public static final int clear_signature = 0x7f0900ae;
        public static final int cointeinerEmpty = 0x7f0900b3;
        public static final int cointeinerRecycler = 0x7f0900b4;
        public static final int comentario = 0x7f0900b6;
        public static final int comentarios = 0x7f0900b7;
        public static final int company_txt = 0x7f0900b8;
        public static final int comprobante = 0x7f0900b9;
        public static final int concept = 0x7f0900ba;
        public static final int concepts_layout = 0x7f0900bb;
        public static final int confirm_data_boucher_code = 0x7f0900bd;
        public static final int confirm_data_center = 0x7f0900be;
        public static final int confirm_data_company = 0x7f0900bf;
        public static final int confirm_data_doc = 0x7f0900c0;
        public static final int confirm_data_name = 0x7f0900c1;
        public static final int confirm_data_ticket_amount = 0x7f0900c2;
        public static final int confirm_data_ticket_image = 0x7f0900c3;
        public static final int confirm_data_ticket_kmts = 0x7f0900c4;
        public static final int confirm_data_ticket_number = 0x7f0900c5;
        public static final int confirm_data_ticket_observations = 0x7f0900c6;
        public static final int confirm_data_ticket_wait_time = 0x7f0900c7;
        public static final int containerEmpty = 0x7f0900c9;
        public static final int containerRecycler = 0x7f0900ca;
        public static final int conteiner_baucher = 0x7f0900cb;
        public static final int contenedor = 0x7f0900cc;
        public static final int contenedorCreado = 0x7f0900cd;
        public static final int contenedor_buttons = 0x7f0900ce;
        public static final int contenedor_buttons_viaje = 0x7f0900cf;
        public static final int contenedor_kms = 0x7f0900d0;
        public static final int contenedor_reasignar = 0x7f0900d1;
        public static final int contenedor_recycler = 0x7f0900d2;
        public static final int contentMessageChatLeft = 0x7f0900d4;
        public static final int contentMessageChatRight = 0x7f0900d5;
        public static final int content_main_disable = 0x7f0900d7;
        public static final int content_main_offline = 0x7f0900d8;
        public static final int content_main_pager = 0x7f0900d9;
        public static final int content_main_update = 0x7f0900da;
        public static final int coordinator = 0x7f0900de;
        public static final int count = 0x7f0900e0;
        public static final int creado = 0x7f0900e2;
        public static final int custom_pager = 0x7f0900e5;
        public static final int date = 0x7f0900e8;
        public static final int day = 0x7f0900ea;
        public static final int desde = 0x7f0900f1;
        public static final int desde_hora = 0x7f0900f2;
        public static final int destinationAddress = 0x7f0900f8;
        public static final int destinationLayout = 0x7f0900f9;
        public static final int detail = 0x7f0900fa;
        public static final int details_layout = 0x7f0900fb;
        public static final int details_trip_layout = 0x7f0900fc;
        public static final int direccion = 0x7f0900ff;
        public static final int disableText = 0x7f090104;
        public static final int discount = 0x7f090105;
        public static final int discountMsj = 0x7f090106;
        public static final int discountText = 0x7f090107;
        public static final int displayMessage = 0x7f090109;
        public static final int displayName = 0x7f09010a;
        public static final int displayPhoto = 0x7f09010b;
        public static final int displayType = 0x7f09010c;
        public static final int displayVehicle = 0x7f09010d;
        public static final int displayVersion = 0x7f09010e;
        public static final int dni = 0x7f09010f;
        public static final int download = 0x7f090110;
        public static final int drawer_layout = 0x7f090117;
        public static final int driverName = 0x7f090118;
        public static final int editTextMonto = 0x7f09011e;
        public static final int email_sign_in_button = 0x7f090121;
        public static final int empty = 0x7f090122;
        public static final int emptyConversation = 0x7f090123;
        public static final int empty_layout = 0x7f090124;
        public static final int empty_message = 0x7f090125;
        public static final int etPhoneNumber = 0x7f09012b;
        public static final int etVerificationCode = 0x7f09012c;
        public static final int fab = 0x7f090130;
        public static final int fecha = 0x7f090132;
        public static final int femaleDriver = 0x7f090133;
        public static final int fieldContainer = 0x7f090134;
        public static final int field_amount = 0x7f090135;
        public static final int field_email = 0x7f090136;
        public static final int field_host = 0x7f090137;
        public static final int field_message = 0x7f090138;
        public static final int field_motivo = 0x7f090139;
        public static final int field_number = 0x7f09013a;
        public static final int field_pass = 0x7f09013b;
        public static final int field_password = 0x7f09013c;
        public static final int field_port = 0x7f09013d;
        public static final int field_taxi = 0x7f09013e;
        public static final int filters = 0x7f090143;
        public static final int finalizeButton = 0x7f090144;
        public static final int fragment_boucher_code = 0x7f09014a;
        public static final int fragment_confirm_boucher_code = 0x7f09014b;
        public static final int fragment_confirm_data = 0x7f09014c;
        public static final int fragment_signature = 0x7f09014e;
        public static final int fragment_ticket = 0x7f09014f;
        public static final int fragment_user_data = 0x7f090150;
        public static final int guardar = 0x7f09015a;
        public static final int hasta = 0x7f09015c;
        public static final int hasta_hora = 0x7f09015d;
        public static final int help = 0x7f09015f;
        public static final int ic_badge = 0x7f090166;
        public static final int ic_notification = 0x7f090167;
        public static final int image = 0x7f09016e;
        public static final int imageView = 0x7f09016f;
        public static final int imageview_tab_icon = 0x7f090175;
        public static final int importe = 0x7f090176;
        public static final int ipText = 0x7f09017a;
        public static final int ivGps = 0x7f09017d;
        public static final int ivProfileImage = 0x7f09017e;
        public static final int ivServer = 0x7f09017f;
        public static final int kmText = 0x7f090182;
        public static final int kms = 0x7f090183;
        public static final int kmts = 0x7f090184;
        public static final int last = 0x7f090188;
        public static final int lastMessageTimestamp = 0x7f090189;
        public static final int layoutPhoneNumber = 0x7f09018b;
        public static final int layoutUserProfile = 0x7f09018c;
        public static final int layoutVerificationCode = 0x7f09018d;
        public static final int left_button = 0x7f090193;
        public static final int legal = 0x7f090194;
        public static final int linearLayout = 0x7f090199;
        public static final int location = 0x7f09019c;
        public static final int logo = 0x7f09019d;
        public static final int map = 0x7f0901a0;
        public static final int mapView = 0x7f0901a1;
        public static final int mapa = 0x7f0901a2;
        public static final int mensaje = 0x7f0901b8;
        public static final int message = 0x7f0901bb;
        public static final int messageLeft = 0x7f0901bc;
        public static final int messageRight = 0x7f0901bd;
        public static final int messages_list = 0x7f0901be;
        public static final int minText = 0x7f0901c0;
        public static final int myLocationButton = 0x7f0901e1;
        public static final int name = 0x7f0901e2;
        public static final int name_txt = 0x7f0901e3;
        public static final int nav_account = 0x7f0901e4;
        public static final int nav_account_balance = 0x7f0901e5;
        public static final int nav_contact = 0x7f0901e6;
        public static final int nav_emulator = 0x7f0901e8;
        public static final int nav_notifications = 0x7f0901ea;
        public static final int nav_restart = 0x7f0901eb;
        public static final int nav_rides = 0x7f0901ec;
        public static final int nav_settings = 0x7f0901ed;
        public static final int nav_signout = 0x7f0901ee;
        public static final int nav_suggetion = 0x7f0901ef;
        public static final int nav_tutorial = 0x7f0901f0;
        public static final int nav_view = 0x7f0901f1;
        public static final int navigateButton = 0x7f0901f2;
        public static final int next = 0x7f0901f5;
        public static final int nombre = 0x7f0901f7;
        public static final int nombre_apellido = 0x7f0901f8;
        public static final int notificar = 0x7f0901fb;
        public static final int notificationButton = 0x7f0901fc;
        public static final int nro_doc = 0x7f090200;
        public static final int nro_doc_txt = 0x7f090201;
        public static final int nro_ticket = 0x7f090202;
        public static final int numberTrip = 0x7f090203;
        public static final int obs = 0x7f090204;
        public static final int observaciones = 0x7f090205;
        public static final int ok = 0x7f090207;
        public static final int openDrawerButton = 0x7f090209;
        public static final int originAddress = 0x7f09020a;
        public static final int originLayout = 0x7f09020b;
        public static final int pager = 0x7f09020f;
        public static final int panicButton = 0x7f090210;
        public static final int pause = 0x7f090219;
        public static final int payment_code = 0x7f09021a;
        public static final int payment_code_txt = 0x7f09021b;
        public static final int permission_access_button = 0x7f09021e;
        public static final int phone = 0x7f09021f;
        public static final int photoUrl = 0x7f090220;
        public static final int play = 0x7f090222;
        public static final int pregunta = 0x7f090225;
        public static final int progress = 0x7f090226;
        public static final int progressBar = 0x7f090227;
        public static final int progressBarBottom = 0x7f090228;
        public static final int radioGroup = 0x7f09022c;
        public static final int rdErrores = 0x7f09022e;
        public static final int rdFunciones = 0x7f09022f;
        public static final int rdPreguntas = 0x7f090230;
        public static final int rdSugerencia = 0x7f090231;
        public static final int reasignButton = 0x7f090232;
        public static final int reasignar = 0x7f090233;
        public static final int rechazar = 0x7f090234;
        public static final int recording_row = 0x7f090235;
        public static final int recycler = 0x7f090237;
        public static final int recyclerView = 0x7f090238;
        public static final int recycler_layout = 0x7f090239;
        public static final int rejectButton = 0x7f09023a;
        public static final int removePhoneNumber = 0x7f09023b;
        public static final int report_button = 0x7f09023c;
        public static final int rideDetailCard = 0x7f09023e;
        public static final int rideDetailPrice = 0x7f09023f;
        public static final int rideDetailSymbol = 0x7f090240;
        public static final int rideInfo = 0x7f090241;
        public static final int rideInfoCard = 0x7f090242;
        public static final int rideInfoSymbol = 0x7f090243;
        public static final int rideNumberId = 0x7f090244;
        public static final int right_button = 0x7f090247;
        public static final int screen_row = 0x7f090254;
        public static final int seek = 0x7f090264;
        public static final int sendButton = 0x7f090268;
        public static final int sendDefault = 0x7f090269;
        public static final int sendOperator = 0x7f09026a;
        public static final int sendText = 0x7f09026b;
        public static final int send_email = 0x7f09026c;
        public static final int send_message = 0x7f09026d;
        public static final int send_voucher = 0x7f09026e;
        public static final int signature_pad = 0x7f090273;
        public static final int signature_pad_container = 0x7f090274;
        public static final int signature_pad_description = 0x7f090275;
        public static final int sound_row = 0x7f09027e;
        public static final int sound_selected = 0x7f09027f;
        public static final int spinner = 0x7f090281;
        public static final int spinnerbaucher = 0x7f090282;
        public static final int spinnercentros = 0x7f090283;
        public static final int startButton = 0x7f09028e;
        public static final int state = 0x7f090292;
        public static final int state_layout = 0x7f090294;
        public static final int status = 0x7f090299;
        public static final int success_message = 0x7f09029f;
        public static final int success_message_layout = 0x7f0902a0;
        public static final int switch_bearing = 0x7f0902a1;
        public static final int switch_local_functions = 0x7f0902a2;
        public static final int switch_recording = 0x7f0902a3;
        public static final int switch_screen = 0x7f0902a4;
        public static final int switch_taximeter = 0x7f0902a5;
        public static final int tabs = 0x7f0902a7;
        public static final int taximeter_row = 0x7f0902b0;
        public static final int text = 0x7f0902b6;
        public static final int textSwitcher = 0x7f0902bc;
        public static final int textview_tab_badge = 0x7f0902ca;
        public static final int textview_tab_title = 0x7f0902cb;
        public static final int thermometerCard = 0x7f0902cc;
        public static final int thermometerContainer = 0x7f0902cd;
        public static final int thermometerExpandIndicator = 0x7f0902ce;
        public static final int thermometerLabel = 0x7f0902cf;
        public static final int thermometerLabelsContainer = 0x7f0902d0;
        public static final int thermometerTitle = 0x7f0902d1;
        public static final int thermometerView = 0x7f0902d2;
        public static final int ticket_image = 0x7f0902d3;
        public static final int ticket_image_button = 0x7f0902d4;
        public static final int ticket_image_layout = 0x7f0902d5;
        public static final int tiempo = 0x7f0902d6;
        public static final int tiempo_espera = 0x7f0902d7;
        public static final int tilCodeNumber = 0x7f0902d8;
        public static final int tilPhoneNumber = 0x7f0902d9;
        public static final int til_amount = 0x7f0902da;
        public static final int til_boucher_code = 0x7f0902db;
        public static final int til_comprobante = 0x7f0902dc;
        public static final int til_desde = 0x7f0902dd;
        public static final int til_dni = 0x7f0902de;
        public static final int til_email = 0x7f0902df;
        public static final int til_hasta = 0x7f0902e0;
        public static final int til_importe = 0x7f0902e1;
        public static final int til_kms = 0x7f0902e2;
        public static final int til_kmts = 0x7f0902e3;
        public static final int til_nombre = 0x7f0902e4;
        public static final int til_nombre_apellido = 0x7f0902e5;
        public static final int til_nro_doc = 0x7f0902e6;
        public static final int til_nro_ticket = 0x7f0902e7;
        public static final int til_number = 0x7f0902e8;
        public static final int til_obs = 0x7f0902e9;
        public static final int til_observaciones = 0x7f0902ea;
        public static final int til_password = 0x7f0902eb;
        public static final int til_payment_code = 0x7f0902ec;
        public static final int til_taxi = 0x7f0902ed;
        public static final int til_tiempo = 0x7f0902ee;
        public static final int til_tiempo_espera = 0x7f0902ef;
        public static final int timestamp = 0x7f0902f1;
        public static final int toolbar = 0x7f0902f9;
        public static final int total = 0x7f0902fd;
        public static final int totalText = 0x7f0902fe;
        public static final int trip = 0x7f090308;
        public static final int tvMovil = 0x7f090309;
        public static final int tvTimer = 0x7f09030a;
        public static final int tvUserEmail = 0x7f09030b;
        public static final int tvUserName = 0x7f09030c;
        public static final int tvUserPhoneNumber = 0x7f09030d;
        public static final int tv_version = 0x7f09030e;
        public static final int type = 0x7f09030f;
        public static final int unseenCount = 0x7f090316;
        public static final int updateHostPort = 0x7f090318;
        public static final int updateStateButton = 0x7f090319;
        public static final int user_profile = 0x7f09031b;
        public static final int vehicle = 0x7f09031c;
        public static final int verify_payment_code_button = 0x7f09031d;
        public static final int version = 0x7f09031e;
        public static final int zelloButton = 0x7f09032f;

        private id() {
        }
    }

    public static final class layout {

        public static final int activity_account_status = 0x7f0c001c;
        public static final int activity_baucher_form = 0x7f0c001d;
        public static final int activity_bauchers = 0x7f0c001e;
        public static final int activity_boucher = 0x7f0c001f;
        public static final int activity_collect = 0x7f0c0020;
        public static final int activity_contacts = 0x7f0c0021;
        public static final int activity_conversations = 0x7f0c0022;
        public static final int activity_edit_taxi = 0x7f0c0023;
        public static final int activity_functions_emulator = 0x7f0c0024;
        public static final int activity_historial = 0x7f0c0025;
        public static final int activity_login = 0x7f0c0026;
        public static final int activity_main = 0x7f0c0027;
        public static final int activity_maps = 0x7f0c0028;
        public static final int activity_message = 0x7f0c0029;
        public static final int activity_message_edit = 0x7f0c002a;
        public static final int activity_messages = 0x7f0c002b;
        public static final int activity_notification = 0x7f0c002c;
        public static final int activity_pass_reset = 0x7f0c002d;
        public static final int activity_payment_code = 0x7f0c002e;
        public static final int activity_profile = 0x7f0c002f;
        public static final int activity_ride_details = 0x7f0c0030;
        public static final int activity_settings = 0x7f0c0031;
        public static final int activity_sign_in_old = 0x7f0c0032;
        public static final int activity_suggestion = 0x7f0c0033;
        public static final int activity_ticket = 0x7f0c0034;
        public static final int activity_vehicles = 0x7f0c0035;
        public static final int activity_voucher = 0x7f0c0036;
        public static final int app_bar_maps = 0x7f0c003a;
        public static final int audio_type_left = 0x7f0c003b;
        public static final int audio_type_right = 0x7f0c003c;
        public static final int badged_tab = 0x7f0c003d;
        public static final int bottom_sheet_maps = 0x7f0c003e;
        public static final int content_account_status = 0x7f0c0041;
        public static final int content_baucher_form = 0x7f0c0042;
        public static final int content_bauchers = 0x7f0c0043;
        public static final int content_boucher = 0x7f0c0044;
        public static final int content_collect = 0x7f0c0045;
        public static final int content_contacts = 0x7f0c0046;
        public static final int content_conversations = 0x7f0c0047;
        public static final int content_edit_taxi = 0x7f0c0048;
        public static final int content_functions_emulator = 0x7f0c0049;
        public static final int content_login = 0x7f0c004a;
        public static final int content_main = 0x7f0c004b;
        public static final int content_main_disable = 0x7f0c004c;
        public static final int content_main_offline = 0x7f0c004d;
        public static final int content_main_pager = 0x7f0c004e;
        public static final int content_main_update = 0x7f0c004f;
        public static final int content_maps = 0x7f0c0050;
        public static final int content_message = 0x7f0c0051;
        public static final int content_messages = 0x7f0c0052;
        public static final int content_notification = 0x7f0c0053;
        public static final int content_payment_code = 0x7f0c0054;
        public static final int content_profile = 0x7f0c0055;
        public static final int content_ride_details = 0x7f0c0056;
        public static final int content_settings = 0x7f0c0057;
        public static final int content_sign_in_old = 0x7f0c0058;
        public static final int content_ticket = 0x7f0c0059;
        public static final int content_vehicles = 0x7f0c005a;
        public static final int content_voucher = 0x7f0c005b;
        public static final int custom_profile_alert_dialog = 0x7f0c005d;
        public static final int dialog_admin = 0x7f0c006d;
        public static final int dialog_balance = 0x7f0c006e;
        public static final int dialog_cancel = 0x7f0c006f;
        public static final int dialog_function_emulator = 0x7f0c0071;
        public static final int empty_type = 0x7f0c0072;
        public static final int fragment_boucher_code = 0x7f0c0073;
        public static final int fragment_chat = 0x7f0c0074;
        public static final int fragment_confirm_boucher_code = 0x7f0c0075;
        public static final int fragment_confirm_data = 0x7f0c0076;
        public static final int fragment_map = 0x7f0c0077;
        public static final int fragment_maps = 0x7f0c0078;
        public static final int fragment_my_notification = 0x7f0c0079;
        public static final int fragment_notification = 0x7f0c007a;
        public static final int fragment_panic = 0x7f0c007b;
        public static final int fragment_signature = 0x7f0c007c;
        public static final int fragment_ticket = 0x7f0c007d;
        public static final int fragment_trips = 0x7f0c007e;
        public static final int fragment_user_data = 0x7f0c007f;
        public static final int image_type_left = 0x7f0c0080;
        public static final int image_type_right = 0x7f0c0081;
        public static final int item_account_status = 0x7f0c0082;
        public static final int item_baucher = 0x7f0c0083;
        public static final int item_contact = 0x7f0c0084;
        public static final int item_conversation = 0x7f0c0085;
        public static final int item_history = 0x7f0c0086;
        public static final int item_message = 0x7f0c0087;
        public static final int item_message_edit = 0x7f0c0088;
        public static final int item_movement = 0x7f0c0089;
        public static final int item_notification = 0x7f0c008a;
        public static final int item_room = 0x7f0c008b;
        public static final int item_spinner = 0x7f0c008c;
        public static final int item_trip = 0x7f0c008d;
        public static final int item_trip_new = 0x7f0c008e;
        public static final int item_vehicle = 0x7f0c008f;
        public static final int location_type_left = 0x7f0c0090;
        public static final int location_type_right = 0x7f0c0091;
        public static final int nav_header_maps = 0x7f0c00bc;
        public static final int payment_custom_dialog_layout = 0x7f0c00cc;
        public static final int row_account_status = 0x7f0c00cd;
        public static final int text_type_left = 0x7f0c00db;
        public static final int text_type_right = 0x7f0c00dc;
        public static final int toolbar_maps = 0x7f0c00e3;
        public static final int user_marker = 0x7f0c00eb;

        private layout() {
        }
    }

    public static final class menu {

        public static final int activity_maps_drawer = 0x7f0d0000;
        public static final int menu_account_status = 0x7f0d0001;
        public static final int menu_cars = 0x7f0d0002;
        public static final int menu_empty = 0x7f0d0003;
        public static final int menu_login = 0x7f0d0004;
        public static final int menu_main = 0x7f0d0005;

        private menu() {
        }
    }

    public static final class mipmap {

        public static final int ic_alarm_light_white_24dp = 0x7f0e0000;
        public static final int ic_bell_white_24dp = 0x7f0e0001;
        public static final int ic_cancel_white_24dp = 0x7f0e0002;
        public static final int ic_car_connected_white_24dp = 0x7f0e0003;
        public static final int ic_launcher = 0x7f0e0004;
        public static final int ic_local_taxi_white_24dp = 0x7f0e0005;
        public static final int ic_message_alert_white_24dp = 0x7f0e0006;
        public static final int ic_message_bulleted_off_grey600_48dp = 0x7f0e0007;
        public static final int ic_message_text_white_24dp = 0x7f0e0008;
        public static final int ic_near_me_white_24dp = 0x7f0e0009;
        public static final int ic_send_black_24dp = 0x7f0e000a;

        private mipmap() {
        }
    }

    public static final class raw {

        public static final int beepbeep = 0x7f100000;
        public static final int error = 0x7f100001;
        public static final int incoming = 0x7f100003;
        public static final int send_message = 0x7f100004;
        public static final int style_map_desaturated = 0x7f100005;
        public static final int task_sound = 0x7f100006;
        public static final int taxi = 0x7f100007;
        public static final int taxi_2 = 0x7f100008;
        public static final int taxi_3 = 0x7f100009;
        public static final int taxi_4 = 0x7f10000a;
        public static final int taxi_5 = 0x7f10000b;
        public static final int tn__dispatch = 0x7f10000c;
        public static final int tn__dispatch_accept = 0x7f10000d;
        public static final int tn__offline = 0x7f10000e;
        public static final int tn__rider_added = 0x7f10000f;
        public static final int tn_online = 0x7f100010;
        public static final int ub__rider_cancelled = 0x7f100011;
        public static final int viaje_cancelado = 0x7f100012;

        private raw() {
        }
    }

    public static final class string {

        public static final int abordo = 0x7f11001b;
        public static final int access_token = 0x7f11001c;
        public static final int account_disable_user = 0x7f11001d;
        public static final int aceptar = 0x7f11001e;
        public static final int action_cancel = 0x7f11001f;
        public static final int activate_gps = 0x7f110020;
        public static final int activate_permission = 0x7f110021;
        public static final int actualizaci_n = 0x7f110022;
        public static final int actualizacion_disponible = 0x7f110023;
        public static final int actualizacion_disponible_mensaje = 0x7f110024;
        public static final int actualizar = 0x7f110025;
        public static final int actualizar_min = 0x7f110026;
        public static final int ajustes = 0x7f110027;
        public static final int app_name = 0x7f110028;
        public static final int app_obsoleta_nes_necesario_actualizar = 0x7f110029;
        public static final int app_progress = 0x7f11002a;

        public static final int aun_no_has_iniciado_una_conversacion = 0x7f11002c;
        public static final int aviso_ocupar = 0x7f11002d;
        public static final int basic_offline_deleted_toast = 0x7f11002e;
        public static final int bateria = 0x7f11002f;
        public static final int bauchers = 0x7f110030;
        public static final int bearing_subtitle = 0x7f110031;
        public static final int bearing_title = 0x7f110032;

        public static final int btn_next = 0x7f110035;
        public static final int calcula_el_importe_a_cobrar = 0x7f110036;
        public static final int call = 0x7f110037;
        public static final int call_base = 0x7f110038;
        public static final int cancelar = 0x7f110039;
        public static final int centro_de_costo_txt = 0x7f11003a;
        public static final int cerrar_sesi_n = 0x7f11003b;
        public static final int cerrar_sesion = 0x7f11003c;

        public static final int chat = 0x7f110040;
        public static final int chat_operador = 0x7f110041;

        public static final int cobrando = 0x7f110044;
        public static final int codigo_de_boucher = 0x7f110045;
        public static final int codigo_de_pago = 0x7f110046;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f110047;

        public static final int conectar_wifi = 0x7f11005a;
        public static final int confirmar = 0x7f11005b;
        public static final int connecting = 0x7f11005c;
        public static final int continuar = 0x7f11005d;
        public static final int contrase_a = 0x7f11005e;
        public static final int coordenadas = 0x7f11005f;
        public static final int correo = 0x7f110060;
        public static final int crear_cuenta = 0x7f110061;
        public static final int currentjob = 0x7f110062;
        public static final int custom_profile_alert_dialog_message = 0x7f110063;
        public static final int custom_profile_alert_dialog_title = 0x7f110064;
        public static final int default_web_client_id = 0x7f110065;
        public static final int desactivar_ahorro_de_bateria = 0x7f110066;
        public static final int desactivar_ahorro_de_bateria_mensaje = 0x7f110067;
        public static final int desea_aceptar_el_viaje = 0x7f110068;
        public static final int desplazamiento = 0x7f110069;
        public static final int dialog_later = 0x7f11006a;
        public static final int dialog_no = 0x7f11006b;
        public static final int dialog_reasign_title = 0x7f11006c;
        public static final int dialog_tutorial_msg = 0x7f11006d;
        public static final int dialog_tutorial_title = 0x7f11006e;
        public static final int dialog_update_message = 0x7f11006f;
        public static final int dialog_update_msg = 0x7f110070;
        public static final int dialog_update_title = 0x7f110071;
        public static final int dialog_yes = 0x7f110072;
        public static final int dialog_yes_reasign = 0x7f110073;
        public static final int dispositivo_no_asociado = 0x7f110074;
        public static final int empresa_txt = 0x7f110075;
        public static final int en_camino = 0x7f110076;
        public static final int en_camino_2 = 0x7f110077;
        public static final int enviados = 0x7f110078;
        public static final int enviando_mensaje = 0x7f110079;
        public static final int enviar = 0x7f11007a;
        public static final int enviar_un_correo_electr_nico_de_restablecimiento_de_contrase_a_a = 0x7f11007b;
        public static final int error_camera_app_not_found = 0x7f11007c;
        public static final int error_conversation = 0x7f11007d;
        public static final int error_email = 0x7f11007e;
        public static final int error_failed_pick_gallery_image = 0x7f11007f;
        public static final int error_failed_to_compress_image = 0x7f110080;
        public static final int error_failed_to_create_camera_image_file = 0x7f110081;
        public static final int error_failed_to_crop_image = 0x7f110082;
        public static final int error_google_play = 0x7f110083;

        public static final int error_password = 0x7f110085;
        public static final int error_task_cancelled = 0x7f110086;
        public static final int escribir_mensaje = 0x7f110087;

        public static final int female_symbol = 0x7f11008c;
        public static final int finalizado = 0x7f11008d;
        public static final int finalizar_viaje_cerrar_sesion = 0x7f11008e;
        public static final int firebase_database_url = 0x7f11008f;
        public static final int first_fragment_label = 0x7f110090;
        public static final int forzar_cierre = 0x7f110091;
        public static final int foto_del_ticket = 0x7f110092;
        public static final int fuera_de_servicio = 0x7f110093;
        public static final int gcm_defaultSenderId = 0x7f110094;
        public static final int google_api_key = 0x7f110095;
        public static final int google_app_id = 0x7f110096;
        public static final int google_crash_reporting_api_key = 0x7f110097;
        public static final int google_maps_key = 0x7f110098;
        public static final int google_storage_bucket = 0x7f110099;
        public static final int gps_disable = 0x7f11009a;
        public static final int grabar_audio = 0x7f11009b;
        public static final int guion = 0x7f11009c;
        public static final int has_olvidado_tu_contrase_a = 0x7f11009d;
        public static final int hello_first_fragment = 0x7f11009e;
        public static final int hello_second_fragment = 0x7f11009f;
        public static final int helper_phone_number = 0x7f1100a0;

        public static final int hint_email = 0x7f1100a2;
        public static final int hint_number = 0x7f1100a3;
        public static final int hint_password = 0x7f1100a4;
        public static final int hint_taxi = 0x7f1100a5;
        public static final int historial = 0x7f1100a6;
        public static final int historial_aceptado = 0x7f1100a7;
        public static final int historial_asignado = 0x7f1100a8;
        public static final int historial_cancelado_rechazado = 0x7f1100a9;
        public static final int historial_finalizado = 0x7f1100aa;
        public static final int historial_ninguno = 0x7f1100ab;
        public static final int historial_ocupado = 0x7f1100ac;

        public static final int importe = 0x7f1100af;
        public static final int imposible_enviar_mensaje = 0x7f1100b0;
        public static final int imposible_enviar_notificacion = 0x7f1100b1;
        public static final int imposible_viaje_curso = 0x7f1100b2;
        public static final int ingesar_correo = 0x7f1100b3;
        public static final int ingresando = 0x7f1100b4;
        public static final int ingresar_al_sitema = 0x7f1100b5;
        public static final int ingresar_contrase_a = 0x7f1100b6;
        public static final int iniciando = 0x7f1100b7;
        public static final int intervalo = 0x7f1100b8;
        public static final int invalid_configuration_user = 0x7f1100b9;
        public static final int invalid_email = 0x7f1100ba;

        public static final int kilometros = 0x7f1100bc;
        public static final int latitud = 0x7f1100bd;
        public static final int libre = 0x7f1100be;
        public static final int licencia = 0x7f1100bf;
        public static final int limpiar = 0x7f1100c0;
        public static final int link_payment = 0x7f1100c1;
        public static final int link_tutorial_youtube = 0x7f1100c2;
        public static final int llamar = 0x7f1100c3;
        public static final int llamar_base_n_1 = 0x7f1100c4;
        public static final int llamar_base_n_2 = 0x7f1100c5;
        public static final int login = 0x7f1100c6;
        public static final int longitud = 0x7f1100c7;
        public static final int mapa = 0x7f1100c8;

        public static final int matr_cula_ej_aaa_123 = 0x7f1100d8;
        public static final int mensaje = 0x7f1100d9;
        public static final int mensaje_conductor = 0x7f1100da;
        public static final int mensaje_enviado = 0x7f1100db;
        public static final int mensaje_error_enviar = 0x7f1100dc;
        public static final int message_accept = 0x7f1100dd;
        public static final int message_gps = 0x7f1100de;
        public static final int mi_saldo = 0x7f1100df;
        public static final int micr_fono_beta = 0x7f1100e0;
        public static final int monitor = 0x7f1100e1;
        public static final int msg_more_info = 0x7f1100e2;

        public static final int n_mero_interno_del_veh_culo = 0x7f110106;
        public static final int navigation_drawer_close = 0x7f110109;
        public static final int navigation_drawer_open = 0x7f11010a;
        public static final int necesario = 0x7f11010b;
        public static final int newjobs = 0x7f11010c;
        public static final int next = 0x7f11010d;
        public static final int no_se_encontraron_registros = 0x7f11010e;
        public static final int nombre_y_apellido = 0x7f11010f;
        public static final int not_tracking = 0x7f110110;
        public static final int notificacion_enviada = 0x7f110111;
        public static final int notificacion_no_enviada = 0x7f110112;
        public static final int notificaciones = 0x7f110113;
        public static final int notificar_llegada = 0x7f110114;
        public static final int nro_de_comprobante = 0x7f110115;
        public static final int numero_de_documento = 0x7f110116;
        public static final int numero_de_ticket = 0x7f110117;
        public static final int observaciones = 0x7f110118;
        public static final int occurrio_error = 0x7f110119;
        public static final int ocucurrio_un_error = 0x7f11011a;
        public static final int ocupado = 0x7f11011b;
        public static final int ocurri_un_error = 0x7f11011c;

        public static final int pantalla = 0x7f11011d;
        public static final int pasajero = 0x7f11011e;

        public static final int permission_camera_denied = 0x7f110124;
        public static final int previous = 0x7f110125;
        public static final int progress_aceptando = 0x7f110126;
        public static final int progress_reasignando = 0x7f110127;
        public static final int progress_signout = 0x7f110128;
        public static final int progress_update_status = 0x7f110129;
        public static final int project_id = 0x7f11012a;
        public static final int question_subio_pasajero = 0x7f11012b;
        public static final int quetion_rasing_ride = 0x7f11012c;

        public static final int rationale_location_call_storage = 0x7f11012f;
        public static final int reasignar = 0x7f110130;
        public static final int rechazar = 0x7f110131;
        public static final int recibidos = 0x7f110132;
        public static final int reintentar = 0x7f110133;
        public static final int repetir_contrase_a = 0x7f110134;
        public static final int reportar_error_ubicacion = 0x7f110135;
        public static final int reporte_enviado = 0x7f110136;

        public static final int save = 0x7f110137;

        public static final int second_fragment_label = 0x7f110139;
        public static final int select_vehicle = 0x7f11013a;
        public static final int send_message = 0x7f11013b;
        public static final int serveroffline = 0x7f11013c;
        public static final int serveronline = 0x7f11013d;
        public static final int servidor = 0x7f11013e;
        public static final int si_subio = 0x7f11013f;
        public static final int siempre_activa = 0x7f110140;
        public static final int sign_in = 0x7f110141;
        public static final int sign_up = 0x7f110142;
        public static final int signin_label = 0x7f110143;
        public static final int simple_offline_end_progress_success = 0x7f110144;
        public static final int sin_conexion = 0x7f110145;
        public static final int sin_contactos = 0x7f110146;
        public static final int sin_dispositivos = 0x7f110147;
        public static final int sin_historial = 0x7f110148;
        public static final int sin_mensajes = 0x7f110149;
        public static final int sin_notificaciones = 0x7f11014a;
        public static final int sin_vehiculos = 0x7f11014b;
        public static final int sin_viajes = 0x7f11014c;
        public static final int sistema_en_nmantenimiento = 0x7f11014d;
        public static final int sonido_de_notificacion = 0x7f11014e;
        public static final int status = 0x7f11014f;

        public static final int sugerencias = 0x7f110151;
        public static final int tab_general = 0x7f110152;
        public static final int tab_mias = 0x7f110153;
        public static final int tareas_de_mantenimiento = 0x7f110154;
        public static final int tax_metro_beta = 0x7f110155;
        public static final int taxi_disabled = 0x7f110156;
        public static final int tel_fono = 0x7f110157;
        public static final int tel_fono_sin_el_0_y_sin_el_15 = 0x7f110158;
        public static final int text_codigo_de_verificacion = 0x7f110159;
        public static final int text_email = 0x7f11015a;
        public static final int text_nombre = 0x7f11015b;
        public static final int text_numero_de_telefono = 0x7f11015c;
        public static final int text_telefono = 0x7f11015d;
        public static final int text_verificar_codigo = 0x7f11015e;
        public static final int tiempo = 0x7f11015f;
        public static final int tiempo_de_espera_mins = 0x7f110160;
        public static final int title_activity_account_status = 0x7f110161;
        public static final int title_activity_boucher = 0x7f110162;
        public static final int title_activity_cars = 0x7f110163;
        public static final int title_activity_contacts = 0x7f110164;
        public static final int title_activity_conversations = 0x7f110165;
        public static final int title_activity_edit_taxi = 0x7f110166;
        public static final int title_activity_functions_emulator = 0x7f110167;
        public static final int title_activity_payment_code = 0x7f110168;
        public static final int title_activity_profile = 0x7f110169;
        public static final int title_activity_ride_details = 0x7f11016a;
        public static final int title_activity_settings = 0x7f11016b;
        public static final int title_activity_ticket = 0x7f11016c;
        public static final int title_activity_verify_your_code_number_message = 0x7f11016d;
        public static final int title_activity_verify_your_phone_number = 0x7f11016e;
        public static final int title_activity_verify_your_phone_number_message = 0x7f11016f;

        public static final int title_camera = 0x7f110170;
        public static final int title_choose_image_provider = 0x7f110171;
        public static final int title_gallery = 0x7f110172;

        public static final int toast_saved = 0x7f110175;
        public static final int total = 0x7f110176;
        public static final int total_a_pagar = 0x7f110177;
        public static final int trabajo_entrante = 0x7f110178;
        public static final int tracking = 0x7f110179;
        public static final int ubicaci_n = 0x7f11017a;
        public static final int ucrop_crop = 0x7f11017b;
        public static final int ucrop_label_edit_photo = 0x7f11017d;
        public static final int ucrop_label_original = 0x7f11017e;
        public static final int ucrop_menu_crop = 0x7f11017f;

        public static final int ucrop_rotate = 0x7f110181;
        public static final int ucrop_scale = 0x7f110182;
        public static final int url_app_google_play = 0x7f110183;
        public static final int veh_culo_ej_chevrolet_corsa = 0x7f110184;
        public static final int vehicle = 0x7f110185;
        public static final int vehicle_data = 0x7f110186;
        public static final int vehicle_data_two = 0x7f110187;
        public static final int vehiculo_deshabilitado = 0x7f110188;
        public static final int vehiculo_deshabilitado_mensaje = 0x7f110189;
        public static final int vehiculo_no_existe = 0x7f11018a;
        public static final int verificando_dispositivo = 0x7f11018b;
        public static final int verificando_vehiculo = 0x7f11018c;
        public static final int verificar = 0x7f11018d;
        public static final int viaje_en_progreso = 0x7f11018e;
        public static final int viaje_fue_reasignado = 0x7f11018f;
        public static final int viaje_reasignado = 0x7f110190;
        public static final int volver = 0x7f110191;
        public static final int voucher = 0x7f110192;

        private string() {
        }
    }

    public static final class style {

        public static final int AppTheme = 0x7f120008;
        public static final int AppThemeMaterial = 0x7f12000d;
        public static final int AppThemeMaterial_NoActionBar = 0x7f12000e;
        public static final int AppTheme_AppBarOverlay = 0x7f120009;
        public static final int AppTheme_NoActionBar = 0x7f12000a;
        public static final int AppTheme_OptOut = 0x7f12000b;
        public static final int AppTheme_PopupOverlay = 0x7f12000c;
        public static final int BlueButtonLightTheme = 0x7f1200e9;
        public static final int CollapsedCollapsingToolbar = 0x7f1200ed;
        public static final int EditTextError = 0x7f1200f0;
        public static final int EditTextHint = 0x7f1200f1;
        public static final int ExpandedCollapsingToolbar = 0x7f1200f3;
        public static final int GreenButtonLightTheme = 0x7f1200f4;
        public static final int RedButtonLightTheme = 0x7f12010d;
        public static final int IxviDexUI_TopProgressBar = 0x7f120134;
        public static final int TextInputLayoutError = 0x7f120199;
        public static final int TextInputLayoutHint = 0x7f12019a;
        public static final int Widget_MyApp_MyButton = 0x7f1202eb;

        private style() {
        }
    }

    public static final class styleable {

        public static final int[] BadgedTabLayout = { 0x7f040048, 0x7f04004a, 0x7f04004b, 0x7f04004d, 0x7f04004e, 0x7f040333 };
        public static final int BadgedTabLayout_badgeBackgroundColor = 0x00000000;
        public static final int BadgedTabLayout_badgeSelectedBackgroundColor = 0x00000001;
        public static final int BadgedTabLayout_badgeSelectedTextColor = 0x00000002;
        public static final int BadgedTabLayout_badgeTextColor = 0x00000003;
        public static final int BadgedTabLayout_badgeTextSize = 0x00000004;
        public static final int BadgedTabLayout_tabTextSize = 0x00000005;

        private styleable() {
        }
    }

    public static final class xml {

        public static final int config_defaults = 0x7f140000;
        public static final int provider_paths = 0x7f140002;

        private xml() {
        }
    }
}
