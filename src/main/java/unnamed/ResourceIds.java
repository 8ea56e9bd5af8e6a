/*
 * Gives each of 416 symbolic names its own int constant, so other code can refer to an entry by
 * name instead of by a raw number. The values run without gaps from 0x7f0e0000 to 0x7f0e019f. They
 * are handed out in the sorted order of the names, compared character by character by ASCII code.
 * Every value shares the upper 16 bits 0x7f0e, so only the lower 16 bits tell entries apart. There
 * are no methods and no mutable state: callers read the fields directly, with no setup call or
 * call order to respect.
 */
package unnamed;

/**
 * Declared final, so it cannot be subclassed. No constructor is written, so Java supplies a public
 * no-argument one, though an instance carries no data of its own. Each field is a static final int
 * set from a literal, which makes it a compile-time constant. Code that reads one has the number
 * copied in when that code is compiled, so a changed value reaches it only after it is recompiled
 * too. Because all 416 values differ, any of them can be a case label in a switch without a
 * duplicate-label error.
 */
public final class ResourceIds {
  /**
   * Uppercase letters sort before lowercase ones in ASCII. That is why this name, starting with
   * 'C' (0x43), takes the first value 0x7f0e0000 ahead of every name that starts with a lowercase
   * letter. In decimal the base is 2,131,623,936, which is below the int maximum of 2,147,483,647,
   * so every value in the table is positive.
   */
  public static final int C_button_descriptor = 0x7f0e0000;

  /**
   * Subtracting the base 0x7f0e0000 from any value gives its position in the sorted list. Here
   * 0x7f0e0001 minus the base is 1, so this is the second entry.
   */
  public static final int a2a_pos_connecting = 0x7f0e0001;

  /**
   * The 27 names sharing the abc_ prefix form one unbroken run, from 0x7f0e0002 here to
   * 0x7f0e001c, because sorting keeps a common prefix together.
   */
  public static final int abc_action_bar_home_description = 0x7f0e0002;

  public static final int abc_action_bar_up_description = 0x7f0e0003;

  public static final int abc_action_menu_overflow_description = 0x7f0e0004;

  public static final int abc_action_mode_done = 0x7f0e0005;

  public static final int abc_activity_chooser_view_see_all = 0x7f0e0006;

  public static final int abc_activitychooserview_choose_application = 0x7f0e0007;

  /**
   * abc_capital_off comes before abc_capital_on because 'f' sorts before 'n', so off gets
   * 0x7f0e0008 and on gets 0x7f0e0009.
   */
  public static final int abc_capital_off = 0x7f0e0008;

  public static final int abc_capital_on = 0x7f0e0009;

  public static final int abc_menu_alt_shortcut_label = 0x7f0e000a;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f0e000b;

  public static final int abc_menu_delete_shortcut_label = 0x7f0e000c;

  public static final int abc_menu_enter_shortcut_label = 0x7f0e000d;

  public static final int abc_menu_function_shortcut_label = 0x7f0e000e;

  public static final int abc_menu_meta_shortcut_label = 0x7f0e000f;

  public static final int abc_menu_shift_shortcut_label = 0x7f0e0010;

  public static final int abc_menu_space_shortcut_label = 0x7f0e0011;

  public static final int abc_menu_sym_shortcut_label = 0x7f0e0012;

  public static final int abc_prepend_shortcut_label = 0x7f0e0013;

  public static final int abc_search_hint = 0x7f0e0014;

  public static final int abc_searchview_description_clear = 0x7f0e0015;

  public static final int abc_searchview_description_query = 0x7f0e0016;

  public static final int abc_searchview_description_search = 0x7f0e0017;

  public static final int abc_searchview_description_submit = 0x7f0e0018;

  public static final int abc_searchview_description_voice = 0x7f0e0019;

  public static final int abc_shareactionprovider_share_with = 0x7f0e001a;

  public static final int abc_shareactionprovider_share_with_application = 0x7f0e001b;

  public static final int abc_toolbar_collapse_description = 0x7f0e001c;

  public static final int alert_altreinfo = 0x7f0e001d;

  public static final int altreinfo_not_acquired = 0x7f0e001e;

  /**
   * 0x1f is 31, so this is the 32nd entry. With 416 entries the highest index is 415, which is
   * 0x19f.
   */
  public static final int app_name = 0x7f0e001f;

  public static final int app_picker_name = 0x7f0e0020;

  /**
   * The five barcode_1_ entries take 0x7f0e0021 through 0x7f0e0025, ordered by the text after the
   * shared prefix.
   */
  public static final int barcode_1_info = 0x7f0e0021;

  public static final int barcode_1_manual_value = 0x7f0e0022;

  public static final int barcode_1_not_acquired = 0x7f0e0023;

  public static final int barcode_1_scan = 0x7f0e0024;

  public static final int barcode_1_sub_header = 0x7f0e0025;

  /**
   * bo_result_ names come before bookmark_picker_name because, at the third character, '_' (0x5f)
   * sorts before 'o' (0x6f).
   */
  public static final int bo_result_result_ko = 0x7f0e0026;

  public static final int bo_result_result_ok = 0x7f0e0027;

  public static final int bo_result_sub_header = 0x7f0e0028;

  public static final int bookmark_picker_name = 0x7f0e0029;

  /**
   * The 27 button_ entries fill 0x7f0e002a through 0x7f0e0044 with no other names between them.
   */
  public static final int button_add_calendar = 0x7f0e002a;

  public static final int button_add_contact = 0x7f0e002b;

  public static final int button_back = 0x7f0e002c;

  public static final int button_book_search = 0x7f0e002d;

  public static final int button_cancel = 0x7f0e002e;

  public static final int button_clipboard_empty = 0x7f0e002f;

  public static final int button_custom_product_search = 0x7f0e0030;

  public static final int button_dial = 0x7f0e0031;

  public static final int button_done = 0x7f0e0032;

  public static final int button_email = 0x7f0e0033;

  public static final int button_get_directions = 0x7f0e0034;

  public static final int button_google_shopper = 0x7f0e0035;

  public static final int button_mms = 0x7f0e0036;

  public static final int button_ok = 0x7f0e0037;

  public static final int button_open_browser = 0x7f0e0038;

  public static final int button_product_search = 0x7f0e0039;

  public static final int button_search_book_contents = 0x7f0e003a;

  public static final int button_share_app = 0x7f0e003b;

  public static final int button_share_bookmark = 0x7f0e003c;

  public static final int button_share_by_email = 0x7f0e003d;

  public static final int button_share_by_sms = 0x7f0e003e;

  public static final int button_share_clipboard = 0x7f0e003f;

  public static final int button_share_contact = 0x7f0e0040;

  public static final int button_show_map = 0x7f0e0041;

  public static final int button_sms = 0x7f0e0042;

  public static final int button_web_search = 0x7f0e0043;

  public static final int button_wifi = 0x7f0e0044;

  /**
   * The 17 cassiere_1_ entries span 0x7f0e0045 to 0x7f0e0055. They are grouped by the next two
   * letters in the order cc, ht, lt, and cassiere_1_sub_header comes last because 's' sorts after
   * 'l'.
   */
  public static final int cassiere_1_cc_button = 0x7f0e0045;

  public static final int cassiere_1_cc_result_ko = 0x7f0e0046;

  public static final int cassiere_1_cc_result_ok = 0x7f0e0047;

  public static final int cassiere_1_cc_result_title = 0x7f0e0048;

  public static final int cassiere_1_ht_button = 0x7f0e0049;

  public static final int cassiere_1_ht_result_ko = 0x7f0e004a;

  public static final int cassiere_1_ht_result_ok = 0x7f0e004b;

  public static final int cassiere_1_ht_result_title = 0x7f0e004c;

  public static final int cassiere_1_lt_button = 0x7f0e004d;

  public static final int cassiere_1_lt_message = 0x7f0e004e;

  public static final int cassiere_1_lt_result_ko = 0x7f0e004f;

  public static final int cassiere_1_lt_result_ok = 0x7f0e0050;

  public static final int cassiere_1_lt_result_title = 0x7f0e0051;

  public static final int cassiere_1_lt_totali_pay = 0x7f0e0052;

  public static final int cassiere_1_lt_totali_rev = 0x7f0e0053;

  public static final int cassiere_1_lt_totali_tot = 0x7f0e0054;

  public static final int cassiere_1_sub_header = 0x7f0e0055;

  /**
   * Names from different prefixes interleave purely by spelling, which places these two at
   * 0x7f0e0056 and 0x7f0e0057, between the cassiere_1_ and config_wiz_ runs.
   */
  public static final int com_crashlytics_android_build_id = 0x7f0e0056;

  public static final int common_google_play_services_unknown_issue = 0x7f0e0057;

  /**
   * The 35 config_wiz_ entries run from 0x7f0e0058 to 0x7f0e007a, the longest block under a single
   * prefix.
   */
  public static final int config_wiz_1_app_not_configured = 0x7f0e0058;

  public static final int config_wiz_1_warn_overwrite = 0x7f0e0059;

  public static final int config_wiz_1_welcome_message = 0x7f0e005a;

  public static final int config_wiz_2_bonded = 0x7f0e005b;

  public static final int config_wiz_2_bonding = 0x7f0e005c;

  public static final int config_wiz_2_bt_devs_empty = 0x7f0e005d;

  public static final int config_wiz_2_bt_devs_empty_new = 0x7f0e005e;

  public static final int config_wiz_2_bt_found_new = 0x7f0e005f;

  public static final int config_wiz_2_bt_pairing = 0x7f0e0060;

  public static final int config_wiz_2_button_find_bt = 0x7f0e0061;

  public static final int config_wiz_2_no_bond = 0x7f0e0062;

  public static final int config_wiz_2_txt_0 = 0x7f0e0063;

  public static final int config_wiz_2_txt_1 = 0x7f0e0064;

  public static final int config_wiz_2_txt_2 = 0x7f0e0065;

  public static final int config_wiz_2_txt_3 = 0x7f0e0066;

  public static final int config_wiz_2_txt_4 = 0x7f0e0067;

  public static final int config_wiz_2_txt_5 = 0x7f0e0068;

  public static final int config_wiz_2_txt_6 = 0x7f0e0069;

  public static final int config_wiz_2_txt_7 = 0x7f0e006a;

  public static final int config_wiz_2_txt_8 = 0x7f0e006b;

  /**
   * config_wiz_2_txt_all_in_one follows config_wiz_2_txt_8 because digits (0x30 to 0x39) sort
   * before lowercase letters.
   */
  public static final int config_wiz_2_txt_all_in_one = 0x7f0e006c;

  public static final int config_wiz_2_txt_new_pairing_1 = 0x7f0e006d;

  public static final int config_wiz_2_txt_new_pairing_2 = 0x7f0e006e;

  public static final int config_wiz_2_unknown = 0x7f0e006f;

  public static final int config_wiz_3_both_not_present = 0x7f0e0070;

  public static final int config_wiz_3_dll_dialog_msg = 0x7f0e0071;

  public static final int config_wiz_3_dll_dialog_title = 0x7f0e0072;

  public static final int config_wiz_3_help = 0x7f0e0073;

  public static final int config_wiz_3_pos_disconnected = 0x7f0e0074;

  public static final int config_wiz_3_user1 = 0x7f0e0075;

  public static final int config_wiz_3_user1_not_present = 0x7f0e0076;

  public static final int config_wiz_3_user2 = 0x7f0e0077;

  public static final int config_wiz_3_user2_not_present = 0x7f0e0078;

  public static final int config_wiz_4_ok = 0x7f0e0079;

  /**
   * config_wiz_subheader lands after config_wiz_4_ok for the same reason: '4' sorts before 's', so
   * every numbered config_wiz_ name precedes it.
   */
  public static final int config_wiz_subheader = 0x7f0e007a;

  /**
   * The six contents_ entries take 0x7f0e007b through 0x7f0e0080.
   */
  public static final int contents_contact = 0x7f0e007b;

  public static final int contents_email = 0x7f0e007c;

  public static final int contents_location = 0x7f0e007d;

  public static final int contents_phone = 0x7f0e007e;

  public static final int contents_sms = 0x7f0e007f;

  public static final int contents_text = 0x7f0e0080;

  public static final int default_web_client_id = 0x7f0e0081;

  /**
   * The five dialogs_ entries occupy 0x7f0e0082 to 0x7f0e0086, in the order of the word after the
   * prefix.
   */
  public static final int dialogs_attention = 0x7f0e0082;

  public static final int dialogs_internet_not_available_msg = 0x7f0e0083;

  public static final int dialogs_mac_wrong__msg = 0x7f0e0084;

  public static final int dialogs_prot_20__msg = 0x7f0e0085;

  public static final int dialogs_wait_title = 0x7f0e0086;

  /**
   * error_sdk_TID_wrong comes first among the error_sdk_ names because 'T' (0x54) sorts before 'g'
   * (0x67), even though a case-insensitive order would put it last.
   */
  public static final int error_sdk_TID_wrong = 0x7f0e0087;

  public static final int error_sdk_generic_9 = 0x7f0e0088;

  /**
   * error_sdk_generico follows error_sdk_generic_9 because '_' (0x5f) sorts before 'o' (0x6f) at
   * the character after the shared text.
   */
  public static final int error_sdk_generico = 0x7f0e0089;

  public static final int error_sdk_not_configured = 0x7f0e008a;

  public static final int error_sdk_not_login = 0x7f0e008b;

  public static final int error_sdk_reversal_not_allowed = 0x7f0e008c;

  public static final int error_sdk_set_terminal_1 = 0x7f0e008d;

  public static final int error_sdk_set_terminal_2 = 0x7f0e008e;

  public static final int error_sdk_set_terminal_3 = 0x7f0e008f;

  public static final int error_sdk_start_terminal_conf_1 = 0x7f0e0090;

  public static final int error_sdk_start_terminal_conf_3 = 0x7f0e0091;

  /**
   * eur_symbol follows the error_ names because at the second character 'r' sorts before 'u'.
   */
  public static final int eur_symbol = 0x7f0e0092;

  public static final int find_my_pos_message = 0x7f0e0093;

  public static final int gcm_defaultSenderId = 0x7f0e0094;

  /**
   * The 12 generic_button_text_ entries span 0x7f0e0095 to 0x7f0e00a0.
   */
  public static final int generic_button_text_back = 0x7f0e0095;

  public static final int generic_button_text_clear = 0x7f0e0096;

  public static final int generic_button_text_close = 0x7f0e0097;

  public static final int generic_button_text_confirm = 0x7f0e0098;

  public static final int generic_button_text_continue = 0x7f0e0099;

  public static final int generic_button_text_go_further = 0x7f0e009a;

  public static final int generic_button_text_go_on = 0x7f0e009b;

  public static final int generic_button_text_no = 0x7f0e009c;

  public static final int generic_button_text_ok = 0x7f0e009d;

  public static final int generic_button_text_prot20 = 0x7f0e009e;

  public static final int generic_button_text_quit = 0x7f0e009f;

  public static final int generic_button_text_retry = 0x7f0e00a0;

  /**
   * The four google_ entries take 0x7f0e00a1 through 0x7f0e00a4. Like every field here, each holds
   * only an index number.
   */
  public static final int google_api_key = 0x7f0e00a1;

  public static final int google_app_id = 0x7f0e00a2;

  public static final int google_crash_reporting_api_key = 0x7f0e00a3;

  public static final int google_storage_bucket = 0x7f0e00a4;

  public static final int help_1_email = 0x7f0e00a5;

  public static final int help_1_email_subject = 0x7f0e00a6;

  public static final int help_1_end = 0x7f0e00a7;

  public static final int help_1_info = 0x7f0e00a8;

  public static final int help_1_sub_header = 0x7f0e00a9;

  public static final int help_1_tel = 0x7f0e00aa;

  /**
   * help_descriptor comes after all the help_1_ names because '1' sorts before 'd'.
   */
  public static final int help_descriptor = 0x7f0e00ab;

  /**
   * The seven history_ entries run from 0x7f0e00ac to 0x7f0e00b2.
   */
  public static final int history_clear_one_history_text = 0x7f0e00ac;

  public static final int history_clear_text = 0x7f0e00ad;

  public static final int history_email_title = 0x7f0e00ae;

  public static final int history_empty = 0x7f0e00af;

  public static final int history_empty_detail = 0x7f0e00b0;

  public static final int history_send = 0x7f0e00b1;

  public static final int history_title = 0x7f0e00b2;

  public static final int label1 = 0x7f0e00b3;

  /**
   * Sorting is by characters, not by numeric value, so label10 (0x7f0e00b4) sits between label1
   * (0x7f0e00b3) and label2 (0x7f0e00b5). The value therefore does not follow the trailing number.
   */
  public static final int label10 = 0x7f0e00b4;

  public static final int label2 = 0x7f0e00b5;

  public static final int label3 = 0x7f0e00b6;

  public static final int label4 = 0x7f0e00b7;

  public static final int label5 = 0x7f0e00b8;

  public static final int label6 = 0x7f0e00b9;

  public static final int label7 = 0x7f0e00ba;

  public static final int label8 = 0x7f0e00bb;

  public static final int label9 = 0x7f0e00bc;

  /**
   * The 18 menu_ entries span 0x7f0e00bd to 0x7f0e00ce.
   */
  public static final int menu_about = 0x7f0e00bd;

  public static final int menu_barcode = 0x7f0e00be;

  public static final int menu_cashier = 0x7f0e00bf;

  public static final int menu_config = 0x7f0e00c0;

  public static final int menu_descriptor = 0x7f0e00c1;

  public static final int menu_encode_mecard = 0x7f0e00c2;

  public static final int menu_encode_vcard = 0x7f0e00c3;

  public static final int menu_find_my_pos = 0x7f0e00c4;

  public static final int menu_help = 0x7f0e00c5;

  public static final int menu_history = 0x7f0e00c6;

  public static final int menu_info_aggiuntive = 0x7f0e00c7;

  public static final int menu_merchant_profile = 0x7f0e00c8;

  public static final int menu_options = 0x7f0e00c9;

  public static final int menu_pos_updates = 0x7f0e00ca;

  public static final int menu_report = 0x7f0e00cb;

  public static final int menu_reversal = 0x7f0e00cc;

  public static final int menu_share = 0x7f0e00cd;

  public static final int menu_terms_condition = 0x7f0e00ce;

  /**
   * The 28 msg_ entries cover 0x7f0e00cf through 0x7f0e00ea, the largest block after config_wiz_.
   */
  public static final int msg_about = 0x7f0e00cf;

  public static final int msg_bulk_mode_scanned = 0x7f0e00d0;

  public static final int msg_camera_framework_bug = 0x7f0e00d1;

  public static final int msg_default_format = 0x7f0e00d2;

  public static final int msg_default_meta = 0x7f0e00d3;

  public static final int msg_default_mms_subject = 0x7f0e00d4;

  public static final int msg_default_status = 0x7f0e00d5;

  public static final int msg_default_time = 0x7f0e00d6;

  public static final int msg_default_type = 0x7f0e00d7;

  public static final int msg_encode_contents_failed = 0x7f0e00d8;

  public static final int msg_google_books = 0x7f0e00d9;

  public static final int msg_google_product = 0x7f0e00da;

  public static final int msg_google_shopper_missing = 0x7f0e00db;

  public static final int msg_install_google_shopper = 0x7f0e00dc;

  public static final int msg_intent_failed = 0x7f0e00dd;

  public static final int msg_redirect = 0x7f0e00de;

  public static final int msg_sbc_book_not_searchable = 0x7f0e00df;

  public static final int msg_sbc_failed = 0x7f0e00e0;

  public static final int msg_sbc_no_page_returned = 0x7f0e00e1;

  public static final int msg_sbc_page = 0x7f0e00e2;

  public static final int msg_sbc_searching_book = 0x7f0e00e3;

  public static final int msg_sbc_snippet_unavailable = 0x7f0e00e4;

  public static final int msg_sbc_unknown_page = 0x7f0e00e5;

  public static final int msg_share_explanation = 0x7f0e00e6;

  public static final int msg_share_subject_line = 0x7f0e00e7;

  public static final int msg_share_text = 0x7f0e00e8;

  public static final int msg_sure = 0x7f0e00e9;

  public static final int msg_unmount_usb = 0x7f0e00ea;

  /**
   * navigation_drawer_close precedes navigation_drawer_open because 'c' sorts before 'o', giving
   * 0x7f0e00eb and 0x7f0e00ec.
   */
  public static final int navigation_drawer_close = 0x7f0e00eb;

  public static final int navigation_drawer_open = 0x7f0e00ec;

  /**
   * pay1_descriptor through pay4_descriptor take 0x7f0e00ed to 0x7f0e00f0. They come ahead of
   * every payment_ name because '1' (0x31) sorts before 'm' (0x6d).
   */
  public static final int pay1_descriptor = 0x7f0e00ed;

  public static final int pay2_descriptor = 0x7f0e00ee;

  public static final int pay3_descriptor = 0x7f0e00ef;

  public static final int pay4_descriptor = 0x7f0e00f0;

  public static final int payment_1_amount_display_default = 0x7f0e00f1;

  public static final int payment_1_barcode_ko = 0x7f0e00f2;

  public static final int payment_1_barcode_ok = 0x7f0e00f3;

  public static final int payment_1_btn_pay = 0x7f0e00f4;

  public static final int payment_1_confirm_exit = 0x7f0e00f5;

  public static final int payment_1_error_missing_amount = 0x7f0e00f6;

  public static final int payment_1_first_wait_for_pos = 0x7f0e00f7;

  public static final int payment_1_info = 0x7f0e00f8;

  public static final int payment_1_loading_message = 0x7f0e00f9;

  public static final int payment_1_loading_sendalltrx = 0x7f0e00fa;

  public static final int payment_1_loading_sendalltrx_title = 0x7f0e00fb;

  public static final int payment_1_loading_title = 0x7f0e00fc;

  public static final int payment_1_pos_different_tid = 0x7f0e00fd;

  public static final int payment_1_pos_not_configured = 0x7f0e00fe;

  public static final int payment_1_rooted_device_message = 0x7f0e00ff;

  /**
   * This is index 256, the first value whose low 16 bits need more than one byte. The previous
   * entry ends in 0xff and this one ends in 0x100, while the upper bits stay 0x7f0e.
   */
  public static final int payment_1_sub_header = 0x7f0e0100;

  public static final int payment_2_result_ko = 0x7f0e0101;

  public static final int payment_2_result_ok = 0x7f0e0102;

  public static final int payment_2_signature_button = 0x7f0e0103;

  public static final int payment_2_sub_header = 0x7f0e0104;

  public static final int payment_3_signature_amount = 0x7f0e0105;

  public static final int payment_3_signature_date = 0x7f0e0106;

  public static final int payment_3_signature_hour = 0x7f0e0107;

  public static final int payment_3_signature_info = 0x7f0e0108;

  public static final int payment_3_signature_invalid = 0x7f0e0109;

  public static final int payment_3_sub_header = 0x7f0e010a;

  public static final int payment_4_default_int_prefix = 0x7f0e010b;

  public static final int payment_4_email_label = 0x7f0e010c;

  public static final int payment_4_header_info = 0x7f0e010d;

  public static final int payment_4_info_1 = 0x7f0e010e;

  public static final int payment_4_info_body = 0x7f0e010f;

  public static final int payment_4_info_tel = 0x7f0e0110;

  public static final int payment_4_int_prefix_static = 0x7f0e0111;

  public static final int payment_4_mail_invalid = 0x7f0e0112;

  public static final int payment_4_mail_loading_message = 0x7f0e0113;

  public static final int payment_4_mail_loading_title = 0x7f0e0114;

  public static final int payment_4_mail_not_present = 0x7f0e0115;

  public static final int payment_4_sub_header = 0x7f0e0116;

  public static final int payment_4_tel_invalid = 0x7f0e0117;

  public static final int payment_4_tel_label = 0x7f0e0118;

  /**
   * payment_session_recovered_msg follows the payment_4_ block because '4' sorts before 's'.
   */
  public static final int payment_session_recovered_msg = 0x7f0e0119;

  /**
   * paysignature_descriptor comes after all payment_ names because the fourth character 's' sorts
   * after 'm'.
   */
  public static final int paysignature_descriptor = 0x7f0e011a;

  public static final int pcl_notification_message = 0x7f0e011b;

  public static final int pcl_notification_title = 0x7f0e011c;

  /**
   * The eight pos_updates_1_ entries run from 0x7f0e011d to 0x7f0e0124.
   */
  public static final int pos_updates_1_loading_msg = 0x7f0e011d;

  public static final int pos_updates_1_sub_header = 0x7f0e011e;

  public static final int pos_updates_1_update_go_btn_label = 0x7f0e011f;

  public static final int pos_updates_1_update_ko = 0x7f0e0120;

  public static final int pos_updates_1_update_not_present = 0x7f0e0121;

  public static final int pos_updates_1_update_ok = 0x7f0e0122;

  public static final int pos_updates_1_update_present = 0x7f0e0123;

  public static final int pos_updates_1_updating_msg = 0x7f0e0124;

  /**
   * The 24 preferences_ entries span 0x7f0e0125 to 0x7f0e013c.
   */
  public static final int preferences_actions_title = 0x7f0e0125;

  public static final int preferences_bulk_mode_summary = 0x7f0e0126;

  public static final int preferences_bulk_mode_title = 0x7f0e0127;

  public static final int preferences_copy_to_clipboard_title = 0x7f0e0128;

  public static final int preferences_custom_product_search_summary = 0x7f0e0129;

  public static final int preferences_custom_product_search_title = 0x7f0e012a;

  /**
   * The three decode names sort as 1D, Data_Matrix, QR because '1' (0x31) sorts before 'D' (0x44),
   * which sorts before 'Q' (0x51).
   */
  public static final int preferences_decode_1D_title = 0x7f0e012b;

  public static final int preferences_decode_Data_Matrix_title = 0x7f0e012c;

  public static final int preferences_decode_QR_title = 0x7f0e012d;

  public static final int preferences_front_light_summary = 0x7f0e012e;

  public static final int preferences_front_light_title = 0x7f0e012f;

  public static final int preferences_general_title = 0x7f0e0130;

  public static final int preferences_name = 0x7f0e0131;

  public static final int preferences_play_beep_title = 0x7f0e0132;

  public static final int preferences_remember_duplicates_summary = 0x7f0e0133;

  public static final int preferences_remember_duplicates_title = 0x7f0e0134;

  public static final int preferences_result_title = 0x7f0e0135;

  public static final int preferences_reverse_image_summary = 0x7f0e0136;

  public static final int preferences_reverse_image_title = 0x7f0e0137;

  public static final int preferences_scanning_title = 0x7f0e0138;

  public static final int preferences_search_country = 0x7f0e0139;

  public static final int preferences_supplemental_summary = 0x7f0e013a;

  public static final int preferences_supplemental_title = 0x7f0e013b;

  public static final int preferences_vibrate_title = 0x7f0e013c;

  public static final int project_id = 0x7f0e013d;

  /**
   * report2_descriptor and report3_descriptor precede every report_ name because '2' (0x32) sorts
   * before '_' (0x5f).
   */
  public static final int report2_descriptor = 0x7f0e013e;

  public static final int report3_descriptor = 0x7f0e013f;

  public static final int report_1_fifty_lbl = 0x7f0e0140;

  public static final int report_1_month_lbl = 0x7f0e0141;

  public static final int report_1_sub_header = 0x7f0e0142;

  public static final int report_1_week_lbl = 0x7f0e0143;

  /**
   * The report_2_ block holds 14 entries, 0x7f0e0144 through 0x7f0e0151, and report_3_ follows
   * with 7 more up to 0x7f0e0158.
   */
  public static final int report_2_amount = 0x7f0e0144;

  public static final int report_2_date_time = 0x7f0e0145;

  public static final int report_2_loading_message = 0x7f0e0146;

  public static final int report_2_no_receipts_message = 0x7f0e0147;

  public static final int report_2_no_totals_message = 0x7f0e0148;

  public static final int report_2_server_error_1 = 0x7f0e0149;

  public static final int report_2_server_error_2 = 0x7f0e014a;

  public static final int report_2_server_error_3 = 0x7f0e014b;

  public static final int report_2_server_error_4 = 0x7f0e014c;

  public static final int report_2_subheader_category_1 = 0x7f0e014d;

  public static final int report_2_subheader_category_2 = 0x7f0e014e;

  public static final int report_2_subheader_category_3 = 0x7f0e014f;

  public static final int report_2_totals = 0x7f0e0150;

  public static final int report_2_type = 0x7f0e0151;

  public static final int report_3_email_label = 0x7f0e0152;

  public static final int report_3_info = 0x7f0e0153;

  public static final int report_3_resend_email_invalid = 0x7f0e0154;

  public static final int report_3_resend_email_ko = 0x7f0e0155;

  public static final int report_3_resend_email_loading = 0x7f0e0156;

  public static final int report_3_resend_email_ok = 0x7f0e0157;

  public static final int report_3_sub_header = 0x7f0e0158;

  /**
   * report_descriptor follows report_3_sub_header because '3' sorts before 'd', so it closes the
   * report names at 0x7f0e0159.
   */
  public static final int report_descriptor = 0x7f0e0159;

  /**
   * The 11 result_ entries span 0x7f0e015a to 0x7f0e0164.
   */
  public static final int result_address_book = 0x7f0e015a;

  public static final int result_calendar = 0x7f0e015b;

  public static final int result_email_address = 0x7f0e015c;

  public static final int result_geo = 0x7f0e015d;

  public static final int result_isbn = 0x7f0e015e;

  public static final int result_product = 0x7f0e015f;

  public static final int result_sms = 0x7f0e0160;

  public static final int result_tel = 0x7f0e0161;

  public static final int result_text = 0x7f0e0162;

  public static final int result_uri = 0x7f0e0163;

  public static final int result_wifi = 0x7f0e0164;

  /**
   * The seven reversal_ entries take 0x7f0e0165 through 0x7f0e016b. The two numbered sub-blocks
   * come before reversal_session_recovered_msg because digits sort before 's'.
   */
  public static final int reversal_1_go_button = 0x7f0e0165;

  public static final int reversal_1_last_operation_loading_msg = 0x7f0e0166;

  public static final int reversal_1_reversal_loading_msg = 0x7f0e0167;

  public static final int reversal_1_reversal_not_possible = 0x7f0e0168;

  public static final int reversal_1_sub_header = 0x7f0e0169;

  public static final int reversal_2_sub_header = 0x7f0e016a;

  public static final int reversal_session_recovered_msg = 0x7f0e016b;

  public static final int sbc_name = 0x7f0e016c;

  public static final int sdk_result_cancelled_trx = 0x7f0e016d;

  public static final int search_menu_title = 0x7f0e016e;

  public static final int security_pin_requested = 0x7f0e016f;

  public static final int security_pin_wrong = 0x7f0e0170;

  public static final int settings_1_app_language = 0x7f0e0171;

  public static final int settings_1_gps_position = 0x7f0e0172;

  public static final int settings_1_rotation = 0x7f0e0173;

  public static final int settings_1_sub_header = 0x7f0e0174;

  public static final int share_name = 0x7f0e0175;

  public static final int status_bar_notification_info_overflow = 0x7f0e0176;

  public static final int template_footer_text = 0x7f0e0177;

  public static final int template_pay = 0x7f0e0178;

  public static final int terms_1_info = 0x7f0e0179;

  public static final int terms_1_sub_header = 0x7f0e017a;

  public static final int terms_descriptor = 0x7f0e017b;

  /**
   * The 12 ticket_fields_ entries span 0x7f0e017c to 0x7f0e0187. They precede
   * ticket_report_fields_ because 'f' sorts before 'r'.
   */
  public static final int ticket_fields_aaiic = 0x7f0e017c;

  public static final int ticket_fields_amount = 0x7f0e017d;

  public static final int ticket_fields_aut = 0x7f0e017e;

  public static final int ticket_fields_date = 0x7f0e017f;

  public static final int ticket_fields_exp = 0x7f0e0180;

  public static final int ticket_fields_ic = 0x7f0e0181;

  public static final int ticket_fields_merchant = 0x7f0e0182;

  public static final int ticket_fields_oper = 0x7f0e0183;

  public static final int ticket_fields_pan = 0x7f0e0184;

  /**
   * ticket_fields_pan_report follows ticket_fields_pan because a name that is a prefix of another
   * sorts first.
   */
  public static final int ticket_fields_pan_report = 0x7f0e0185;

  public static final int ticket_fields_stan = 0x7f0e0186;

  public static final int ticket_fields_tml = 0x7f0e0187;

  /**
   * The 11 ticket_report_fields_ entries span 0x7f0e0188 to 0x7f0e0192.
   */
  public static final int ticket_report_fields_acquirer = 0x7f0e0188;

  public static final int ticket_report_fields_amount = 0x7f0e0189;

  public static final int ticket_report_fields_auth_num = 0x7f0e018a;

  public static final int ticket_report_fields_card_type = 0x7f0e018b;

  public static final int ticket_report_fields_date = 0x7f0e018c;

  public static final int ticket_report_fields_op_num = 0x7f0e018d;

  public static final int ticket_report_fields_operation = 0x7f0e018e;

  public static final int ticket_report_fields_result = 0x7f0e018f;

  public static final int ticket_report_fields_sign = 0x7f0e0190;

  public static final int ticket_report_fields_time = 0x7f0e0191;

  public static final int ticket_report_fields_tml = 0x7f0e0192;

  public static final int title_about = 0x7f0e0193;

  public static final int update_descriptor = 0x7f0e0194;

  /**
   * void1_descriptor through void3_descriptor take three consecutive values, 0x7f0e0195 to
   * 0x7f0e0197.
   */
  public static final int void1_descriptor = 0x7f0e0195;

  public static final int void2_descriptor = 0x7f0e0196;

  public static final int void3_descriptor = 0x7f0e0197;

  /**
   * The three wifi_ entries run from 0x7f0e0198 to 0x7f0e019a.
   */
  public static final int wifi_changing_network = 0x7f0e0198;

  public static final int wifi_ssid_label = 0x7f0e0199;

  public static final int wifi_type_label = 0x7f0e019a;

  /**
   * wiz1_descriptor through wiz4_descriptor take 0x7f0e019b to 0x7f0e019e, just before the final
   * entry.
   */
  public static final int wiz1_descriptor = 0x7f0e019b;

  public static final int wiz2_descriptor = 0x7f0e019c;

  public static final int wiz3_descriptor = 0x7f0e019d;

  public static final int wiz4_descriptor = 0x7f0e019e;

  /**
   * This last entry is 0x7f0e019f, index 415 and decimal 2,131,624,351, so the table holds 416
   * values. Each one from the base up to here is used exactly once.
   */
  public static final int zxing_url = 0x7f0e019f;
}
