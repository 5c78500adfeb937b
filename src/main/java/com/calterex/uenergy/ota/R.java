package com.calterex.uenergy.ota;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int button_info = 2131230890;
        public static final int button_scan_disabled = 2131230896;
        public static final int button_scan_normal = 2131230897;
        public static final int button_scan_pressed = 2131230898;
        public static final int checkbox_bg = 2131230922;
        public static final int scan_button_style = 2131232445;
        public static final int textview_bg = 2131232741;
        public static final int folder_image = 2131231572;
        public static final int file_image = 2131231567;
        public static final int icon = 2131231999;
        public static final int ic_launcher = 2131231909;
    }

    public static final class string {
        private string() {}
        public static final int location = 2131954186;
        public static final int app_name = 2131951882;
        public static final int no_data = 2131954555;
        public static final int merging_image_cs_key_exception = 2131954334;
        public static final int invalid_csblock_id = 2131953490;
        public static final int ble_error_1 = 2131951960;
        public static final int get_xlst_error = 2131953316;
        public static final int text_null = 2131955562;
        public static final int btloader_software_version = 2131952026;
        public static final int ble_encryption_root_value = 2131951959;
        public static final int ble_identity_root_value = 2131951963;
        public static final int ota_started = 2131954648;
        public static final int ble_ota_success = 2131951968;
        public static final int unknown_characteristic = 2131956552;
        public static final int no_data_label = 2131954556;
        public static final int cskey_db_xml_io_error = 2131952379;
        public static final int action_info = 2131951700;
        public static final int ble_download_aborted_desc = 2131951953;
        public static final int label_device_address = 2131954143;
        public static final int ble_ready_download_desc = 2131951976;
        public static final int ble_lost_bond_desc = 2131951964;
        public static final int error_message_id_enable_ota = 2131953014;
        public static final int connected = 2131952328;
        public static final int error_message_id_null_service = 2131953015;
        public static final int error = 2131952974;
        public static final int null_btaddress_xlst = 2131954585;
        public static final int scan = 2131955060;
        public static final int bl_contransfer_control_aborted = 2131951939;
        public static final int ble_get_application_ota_service = 2131951961;
        public static final int error_message_id_readcskey_btaddress = 2131953016;
        public static final int gatt_connected_desc = 2131953301;
        public static final int ble_downloading_desc = 2131951958;
        public static final int title_devices = 2131955619;
        public static final int challenge_response_label = 2131952096;
        public static final int error_message_id_set_application_id = 2131953020;
        public static final int cskey_db_xml_not_found = 2131952380;
        public static final int ble_read_encryption_root = 2131951973;
        public static final int log_title = 2131954200;
        public static final int null_value = 2131954586;
        public static final int manipulating = 2131954291;
        public static final int reconnect_gatt = 2131954899;
        public static final int error_message_id_challenge_response = 2131953013;
        public static final int default_cskey_db_xml = 2131952434;
        public static final int discovering_service = 2131952906;
        public static final int unknown_device = 2131956553;
        public static final int start_bond_error = 2131955449;
        public static final int menu_scan = 2131954326;
        public static final int app_version = 2131951883;
        public static final int select = 2131955276;
        public static final int cant_load_selected_file = 2131952087;
        public static final int ble_respond_challenge_key = 2131951978;
        public static final int aes_encryption_call_error = 2131951790;
        public static final int error_message_id_readcskey_xlst = 2131953019;
        public static final int menu_stop = 2131954327;
        public static final int unknown_service = 2131956556;
        public static final int ble_read_xlst = 2131951975;
        public static final int crystal_trim = 2131952378;
        public static final int error_message_id_bl_transfercontrol_notification = 2131953012;
        public static final int start_bond_desc = 2131955448;
        public static final int error_message_id_write_to_target = 2131953021;
        public static final int error_message_id_readcskey_encroot = 2131953017;
        public static final int ble_read_btaddress = 2131951970;
        public static final int error_message_id_readcskey_idroot = 2131953018;
        public static final int ble_csr_ota_version_desc = 2131951951;
        public static final int file_dialog_title = 2131953191;
        public static final int ble_download_complete_desc = 2131951955;
        public static final int ble_device = 2131951952;
        public static final int disconnected = 2131952903;
        public static final int set_target = 2131955330;
        public static final int ble_set_onchip_application_desc = 2131951979;
        public static final int bl_contransfer_control_paused = 2131951943;
        public static final int cancel_btn = 2131952080;
        public static final int ble_nobond_desc = 2131951965;
        public static final int ble_bonding_desc = 2131951948;
        public static final int image_file_not_found_error = 2131953437;
        public static final int app_build_version = 2131951865;
        public static final int loading_cskey_db_xml = 2131954183;
        public static final int ble_get_boot_loader_service = 2131951962;
        public static final int bl_contransfer_control_unknown = 2131951945;
        public static final int label_data = 2131954142;
        public static final int menu_connect = 2131954324;
        public static final int target_device = 2131955540;
        public static final int menu_disconnect = 2131954325;
        public static final int cancel_btn_label = 2131952081;
        public static final int ble_download_failed_desc = 2131951956;
        public static final int file_io_exception = 2131953192;
        public static final int select_image_label = 2131955295;
        public static final int select_image_button = 2131955294;
        public static final int btloader_version = 2131952027;
        public static final int label_state = 2131954144;
        public static final int download_btn = 2131952911;
        public static final int ble_boot_loader_mode = 2131951949;
        public static final int error_bluetooth_not_supported = 2131952977;
        public static final int ble_not_support_ota_feature = 2131951966;
        public static final int ble_not_supported = 2131951967;
        public static final int ble_read_cs_block = 2131951972;
        public static final int download_btn_label = 2131952912;
        public static final int ble_download_cancelled_desc = 2131951954;
        public static final int cskey_db_xml_parsed_error = 2131952381;
        public static final int ble_bonded_state_desc = 2131951947;
        public static final int choose_file_hint = 2131952114;
        public static final int download_image_label = 2131952914;
        public static final int pause_btn_label = 2131954723;
        public static final int challenge_response_enabled = 2131952095;
        public static final int ble_read_challenge_key = 2131951971;
        public static final int challenge_response_disabled = 2131952094;
        public static final int bl_contransfer_control_ready = 2131951944;
        public static final int bl_contransfer_control_completed = 2131951940;
        public static final int bl_contransfer_control_failed = 2131951941;
        public static final int bl_contransfer_control_inprogress = 2131951942;
        public static final int ble_challenge_response_failed_desc = 2131951950;
        public static final int ble_download_paused_desc = 2131951957;
        public static final int ble_read_boot_loader_version_desc = 2131951969;
        public static final int ble_read_identity_root = 2131951974;
        public static final int ble_request_enable_bt = 2131951977;
        public static final int choose_image_or_target_prompt = 2131952115;
        public static final int pause_btn = 2131954722;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_scan_results = 2131624062;
        public static final int list_row = 2131624461;
        public static final int ota_update_activity = 2131624497;
        public static final int app_info_dialog = 2131624118;
        public static final int app_info_item = 2131624119;
        public static final int choose_image_file_dialog = 2131624128;
        public static final int choose_image_listview_item = 2131624129;
    }

    public static final class menu {
        private menu() {}

        public static final int menu = 2131689478;
    }

    public static final class id {
        private id() {}

        public static final int progress_indicator = 2131428703;
        public static final int xlst_value = 2131429707;
        public static final int buttonScan = 2131427690;
        public static final int device_address = 2131427910;
        public static final int data_value = 2131427844;
        public static final int start_download = 2131429081;
        public static final int app_version = 2131427487;
        public static final int img_file_name = 2131428191;
        public static final int file_folder_name = 2131428040;
        public static final int cancel_download = 2131427707;
        public static final int scanListView = 2131428902;
        public static final int app_info_item_value = 2131427485;
        public static final int select_button = 2131428967;
        public static final int bootload_version_layout = 2131427544;
        public static final int address = 2131427443;
        public static final int file_list = 2131428041;
        public static final int action_info = 2131427406;
        public static final int name = 2131428555;
        public static final int set_target = 2131428988;
        public static final int selected_ble_device = 2131428970;
        public static final int choose_file = 2131427731;
        public static final int ota_main_layout = 2131428613;
        public static final int textview_scrollview = 2131429221;
        public static final int download_progress = 2131427941;
        public static final int file_folder_image = 2131428039;
        public static final int challenge_response_value = 2131427723;
        public static final int challenge_response_label = 2131427722;
        public static final int app_info_listview = 2131427486;
        public static final int rssi = 2131428886;
        public static final int bootload_version = 2131427543;
        public static final int chosing_image_dialog_layout = 2131427732;
        public static final int app_version_lable = 2131427488;
        public static final int path = 2131428646;
        public static final int app_info_item = 2131427484;
        public static final int connection_state = 2131427785;
        public static final int xlst_lable = 2131429706;
    }

    public static final class color {
        private color() {}

        public static final int status = 2131100043;
        public static final int device_name = 2131099839;
        public static final int background = 2131099680;
        public static final int rssi = 2131100027;
    }

    public static final class style {
        private style() {}

        public static final int OtauAppBaseTheme = 2132017428;
        public static final int OtauAppTheme = 2132017429;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_vertical_margin = 2131165269;
        public static final int activity_horizontal_margin = 2131165268;
    }

    public static final class raw {
        private raw() {}

        public static final int cskey_db = 2131886081;
        public static final int userkey = 2131886082;
    }
}
