/*
 * Maps layout names to Android resource IDs. In each int the top byte 0x7f marks the app's own
 * package, the next byte 0x03 marks the layout type, and the low 16 bits give the entry's index.
 * Code elsewhere names layouts through these fields instead of raw numbers, and the platform
 * resolves an ID through the app's resource table at run time. The 334 fields run from 0x7f030000
 * to 0x7f03014d with names in ascending order. There are no methods or mutable state; the only
 * coupling is that the values must line up with the resource table built alongside them.
 */
package com.caltevel.www;

/**
 * Holds only public static final int fields set from literals, so Java treats them as constant
 * variables and copies their values into any class that reads them when that class is compiled.
 * Changing a number here has no effect on classes already compiled against the old one until they
 * are rebuilt too.
 */
public final class R$layout {
    /**
     * Entry index 0: 0x7f030000 splits into package byte 0x7f, type byte 0x03 and entry 0x0000. As
     * a decimal int it is 127 × 16777216 + 3 × 65536 = 2130903040. It stays positive because the
     * high bit of 0x7f is clear, so logs that print these IDs in decimal show values near 2.13
     * billion.
     */
    public static final int actionsheet_green_button = 0x7f030000;
    public static final int actionsheet_layout = 0x7f030001;
    /**
     * Names sort as plain strings, so activity_add comes ahead of activity_add_bank_card, which it
     * prefixes. Slotting a new name into the middle of this order would give it that position's
     * index and push every later value up by one.
     */
    public static final int activity_add = 0x7f030002;
    public static final int activity_add_bank_card = 0x7f030003;
    public static final int activity_add_bank_card_detail = 0x7f030004;
    public static final int activity_add_goods = 0x7f030005;
    public static final int activity_add_template = 0x7f030006;
    public static final int activity_album = 0x7f030007;
    public static final int activity_auth_info = 0x7f030008;
    public static final int activity_auto_run = 0x7f030009;
    public static final int activity_bank_card_detail = 0x7f03000a;
    public static final int activity_become_service = 0x7f03000b;
    public static final int activity_become_shangjia = 0x7f03000c;
    /**
     * The name ending _bak is a distinct layout entry with its own ID 0x7f03000d, entry 13. A
     * reference to it never resolves to a neighbouring entry.
     */
    public static final int activity_bill_detail_bak = 0x7f03000d;
    public static final int activity_bind_phone = 0x7f03000e;
    public static final int activity_business_detail = 0x7f03000f;
    public static final int activity_cash_with_drawal = 0x7f030010;
    public static final int activity_changepassworld = 0x7f030011;
    /**
     * Worked decode: 0x7f030012 has low half 0x0012, so activity_chat is entry 18 of the layout
     * type. activity_chat_v2, two lines down, is entry 20 and a different resource, even though
     * the names share a stem.
     */
    public static final int activity_chat = 0x7f030012;
    public static final int activity_chat_messages = 0x7f030013;
    public static final int activity_chat_v2 = 0x7f030014;
    public static final int activity_choose = 0x7f030015;
    public static final int activity_city_choose = 0x7f030016;
    public static final int activity_confirm_cancel_dialog = 0x7f030017;
    public static final int activity_contacts = 0x7f030018;
    public static final int activity_contacts_add_buddy_phone = 0x7f030019;
    public static final int activity_default = 0x7f03001a;
    public static final int activity_edit_data = 0x7f03001b;
    public static final int activity_edit_shop = 0x7f03001c;
    public static final int activity_editbill = 0x7f03001d;
    public static final int activity_empty = 0x7f03001e;
    public static final int activity_extraction_money = 0x7f03001f;
    public static final int activity_feedback = 0x7f030020;
    public static final int activity_file_selector = 0x7f030021;
    public static final int activity_first_loging = 0x7f030022;
    public static final int activity_forget = 0x7f030023;
    public static final int activity_friendship_handle = 0x7f030024;
    public static final int activity_friendship_manage_message = 0x7f030025;
    public static final int activity_gallery = 0x7f030026;
    public static final int activity_gov_little_secretary = 0x7f030027;
    public static final int activity_gov_settings = 0x7f030028;
    public static final int activity_group_qr = 0x7f030029;
    public static final int activity_guide_view = 0x7f03002a;
    public static final int activity_hyh_gov_search = 0x7f03002b;
    public static final int activity_hyh_search = 0x7f03002c;
    public static final int activity_image_dialog = 0x7f03002d;
    public static final int activity_image_dialog_item = 0x7f03002e;
    public static final int activity_image_item_full = 0x7f03002f;
    public static final int activity_image_preview = 0x7f030030;
    public static final int activity_image_view = 0x7f030031;
    public static final int activity_income = 0x7f030032;
    /**
     * activity_income_v2 at 0x33 = 51 sits right after activity_income at 50. The _v2 suffix gives
     * a separate entry, so switching between the two means referring to the other constant.
     */
    public static final int activity_income_v2 = 0x7f030033;
    public static final int activity_individual_account = 0x7f030034;
    public static final int activity_invite_group = 0x7f030035;
    public static final int activity_keyword_history = 0x7f030036;
    public static final int activity_know_detail = 0x7f030037;
    public static final int activity_little_secretary = 0x7f030038;
    /**
     * activity_login decodes to entry 0x39, which is 57. A lookup with this ID throws
     * Resources.NotFoundException if the resource table loaded at run time has no layout at that
     * index.
     */
    public static final int activity_login = 0x7f030039;
    public static final int activity_look_service = 0x7f03003a;
    public static final int activity_look_shangjia = 0x7f03003b;
    public static final int activity_map = 0x7f03003c;
    public static final int activity_my_group = 0x7f03003d;
    public static final int activity_my_order = 0x7f03003e;
    public static final int activity_my_post_msg = 0x7f03003f;
    public static final int activity_my_promotion = 0x7f030040;
    public static final int activity_my_promotion_v2 = 0x7f030041;
    public static final int activity_my_release = 0x7f030042;
    public static final int activity_my_wallet = 0x7f030043;
    public static final int activity_my_weidian = 0x7f030044;
    public static final int activity_mymap = 0x7f030045;
    public static final int activity_new_friend = 0x7f030046;
    public static final int activity_new_message = 0x7f030047;
    public static final int activity_new_msg_hint = 0x7f030048;
    public static final int activity_notes = 0x7f030049;
    public static final int activity_notice_detail = 0x7f03004a;
    public static final int activity_order = 0x7f03004b;
    public static final int activity_order_detail = 0x7f03004c;
    public static final int activity_pay = 0x7f03004d;
    public static final int activity_person_detailed_information = 0x7f03004e;
    public static final int activity_photo = 0x7f03004f;
    public static final int activity_post_acti = 0x7f030050;
    public static final int activity_post_msg = 0x7f030051;
    public static final int activity_price_range = 0x7f030052;
    public static final int activity_promotion_income_detail = 0x7f030053;
    public static final int activity_promotion_income_v2 = 0x7f030054;
    public static final int activity_real_auth_apply = 0x7f030055;
    public static final int activity_real_auth_result = 0x7f030056;
    public static final int activity_rebate_detail = 0x7f030057;
    public static final int activity_registered = 0x7f030058;
    public static final int activity_registered_two = 0x7f030059;
    public static final int activity_release_hyh = 0x7f03005a;
    public static final int activity_relogin_dialog = 0x7f03005b;
    public static final int activity_search_chat_content = 0x7f03005c;
    public static final int activity_search_friend = 0x7f03005d;
    public static final int activity_select_friend = 0x7f03005e;
    public static final int activity_select_template = 0x7f03005f;
    public static final int activity_service = 0x7f030060;
    public static final int activity_shangjia_detailed_information = 0x7f030061;
    public static final int activity_shangjiab_bill = 0x7f030062;
    public static final int activity_share_nearby = 0x7f030063;
    public static final int activity_start_welcome = 0x7f030064;
    public static final int activity_system_message = 0x7f030065;
    public static final int activity_system_message_detail = 0x7f030066;
    public static final int activity_system_setting = 0x7f030067;
    public static final int activity_topup = 0x7f030068;
    public static final int activity_user_complain = 0x7f030069;
    public static final int activity_user_group = 0x7f03006a;
    public static final int activity_user_partnel = 0x7f03006b;
    public static final int activity_vertical_dialog = 0x7f03006c;
    public static final int activity_vertical_dialog_txt = 0x7f03006d;
    public static final int activity_video = 0x7f03006e;
    public static final int activity_wechat_data = 0x7f03006f;
    public static final int activity_wechat_pay_result = 0x7f030070;
    public static final int activity_welcome = 0x7f030071;
    public static final int activity_withdraw_result = 0x7f030072;
    public static final int activity_withdrawal = 0x7f030073;
    /**
     * The four activity_ym_dialog names take entries 0x74 to 0x77, that is 116 to 119. The bare
     * name comes first because it prefixes the others, then _bak, _edit and _send_friend in letter
     * order.
     */
    public static final int activity_ym_dialog = 0x7f030074;
    public static final int activity_ym_dialog_bak = 0x7f030075;
    public static final int activity_ym_dialog_edit = 0x7f030076;
    public static final int activity_ym_dialog_send_friend = 0x7f030077;
    /**
     * Last of the activity_ names at entry 0x78 = 120. The activity_ group therefore spans entries
     * 0 through 120, 121 layouts in all, before the alert_ names begin at 0x79.
     */
    public static final int activity_zhuye = 0x7f030078;
    public static final int alert_dialog_bottom_pupwindow = 0x7f030079;
    public static final int alert_dialog_bottom_pupwindow_share = 0x7f03007a;
    public static final int alert_dialog_loading = 0x7f03007b;
    public static final int alert_dialog_reset = 0x7f03007c;
    public static final int alert_share_dialog_bottom_slide_popup = 0x7f03007d;
    /**
     * Prefixed names such as bpush_ here, and getui_ and umeng_ further down, sit in the same
     * layout type and the same index sequence as the other layouts. They shift along with
     * everything else when earlier entries are added or removed.
     */
    public static final int bpush_download_progress = 0x7f03007e;
    public static final int bpush_media_list = 0x7f03007f;
    public static final int bpush_media_list_item = 0x7f030080;
    public static final int camera = 0x7f030081;
    public static final int camera_view = 0x7f030082;
    public static final int chat_content_weidian_goods_info = 0x7f030083;
    public static final int chat_content_weidian_info = 0x7f030084;
    public static final int chat_input = 0x7f030085;
    public static final int chat_more = 0x7f030086;
    public static final int cmp_customer_actionbar = 0x7f030087;
    public static final int common_detail_web_head = 0x7f030088;
    public static final int common_dialog = 0x7f030089;
    public static final int common_head = 0x7f03008a;
    public static final int common_head_text = 0x7f03008b;
    public static final int common_web_head = 0x7f03008c;
    public static final int cropimage = 0x7f03008d;
    public static final int dialog_buy_keyword = 0x7f03008e;
    public static final int dialog_comment_box_dialog = 0x7f03008f;
    public static final int dialog_help_prompt = 0x7f030090;
    public static final int dialog_video_input = 0x7f030091;
    public static final int dlg_alert = 0x7f030092;
    public static final int dlg_alert_no_title = 0x7f030093;
    public static final int dlg_base = 0x7f030094;
    public static final int dlg_confirm = 0x7f030095;
    public static final int dlg_edit_two = 0x7f030096;
    public static final int dlg_fenxiang = 0x7f030097;
    public static final int dlg_multi_item = 0x7f030098;
    public static final int dlg_one_item = 0x7f030099;
    public static final int dlg_prompt = 0x7f03009a;
    public static final int dlg_selector = 0x7f03009b;
    public static final int dlg_three_item = 0x7f03009c;
    public static final int footer_more = 0x7f03009d;
    /**
     * 0x7f03009e decodes to entry 158. fragment_ and framgent_ are different strings, and since
     * 'g' sorts before 'm' at the fourth letter, the framgent_ entries follow fragment_shopping_v2
     * rather than mixing with it.
     */
    public static final int fragment_adv_item = 0x7f03009e;
    public static final int fragment_asked_questions = 0x7f03009f;
    public static final int fragment_conversation = 0x7f0300a0;
    public static final int fragment_gov_notice = 0x7f0300a1;
    public static final int fragment_multi_image = 0x7f0300a2;
    public static final int fragment_sales_order = 0x7f0300a3;
    public static final int fragment_shopping = 0x7f0300a4;
    public static final int fragment_shopping_v2 = 0x7f0300a5;
    public static final int framgent_home = 0x7f0300a6;
    public static final int framgent_nearby = 0x7f0300a7;
    public static final int framgent_person = 0x7f0300a8;
    public static final int framgent_session = 0x7f0300a9;
    public static final int friend_ship_status_layout = 0x7f0300aa;
    /**
     * frist_list_item follows friend_ship_status_layout because 'e' sorts before 's' at the fourth
     * letter. Its value 0x7f0300ab, entry 171, comes from that position in the sorted order, not
     * from the name's meaning.
     */
    public static final int frist_list_item = 0x7f0300ab;
    public static final int getui_notification = 0x7f0300ac;
    public static final int goods_bug_layout = 0x7f0300ad;
    public static final int gov_appraise_dialog = 0x7f0300ae;
    public static final int grid_view = 0x7f0300af;
    public static final int head = 0x7f0300b0;
    public static final int header_navigation = 0x7f0300b1;
    /**
     * header_navigation7 directly follows header_navigation because a name that contains a whole
     * shorter name as its prefix sorts after it. The two IDs differ by one: 0x7f0300b1 and
     * 0x7f0300b2.
     */
    public static final int header_navigation7 = 0x7f0300b2;
    public static final int hyh_head = 0x7f0300b3;
    public static final int image_view = 0x7f0300b4;
    public static final int increment_popup_dialog = 0x7f0300b5;
    public static final int item_adv = 0x7f0300b6;
    public static final int item_childmember = 0x7f0300b7;
    public static final int item_city = 0x7f0300b8;
    public static final int item_conversation = 0x7f0300b9;
    public static final int item_face = 0x7f0300ba;
    public static final int item_group = 0x7f0300bb;
    public static final int item_gyugyok = 0x7f0300bc;
    public static final int item_message = 0x7f0300bd;
    public static final int item_mylist = 0x7f0300be;
    public static final int item_open_gov = 0x7f0300bf;
    public static final int item_string = 0x7f0300c0;
    public static final int item_three_line = 0x7f0300c1;
    public static final int keyword_history_item = 0x7f0300c2;
    public static final int layout_bank_item = 0x7f0300c3;
    public static final int layout_item_money = 0x7f0300c4;
    public static final int list_activity_item = 0x7f0300c5;
    public static final int list_add_request = 0x7f0300c6;
    public static final int list_album = 0x7f0300c7;
    /**
     * list_chat_content is entry 0xc8 = 200. The twelve list_chat_content_ variants after it take
     * entries 201 through 212 in the sorted order of their suffixes, each with its own ID.
     */
    public static final int list_chat_content = 0x7f0300c8;
    public static final int list_chat_content_bak = 0x7f0300c9;
    public static final int list_chat_content_bill_pay = 0x7f0300ca;
    public static final int list_chat_content_card = 0x7f0300cb;
    public static final int list_chat_content_create_bill = 0x7f0300cc;
    public static final int list_chat_content_create_pay = 0x7f0300cd;
    public static final int list_chat_content_hint = 0x7f0300ce;
    public static final int list_chat_content_hyh = 0x7f0300cf;
    public static final int list_chat_content_img = 0x7f0300d0;
    public static final int list_chat_content_map = 0x7f0300d1;
    public static final int list_chat_content_share = 0x7f0300d2;
    public static final int list_chat_content_text = 0x7f0300d3;
    public static final int list_chat_content_voice = 0x7f0300d4;
    public static final int list_comment_list = 0x7f0300d5;
    public static final int list_contacts_item = 0x7f0300d6;
    public static final int list_extraction_money = 0x7f0300d7;
    public static final int list_gov_notice_item = 0x7f0300d8;
    public static final int list_group = 0x7f0300d9;
    public static final int list_group_user = 0x7f0300da;
    public static final int list_hyh_find_product = 0x7f0300db;
    public static final int list_hyh_find_shop = 0x7f0300dc;
    /**
     * list_image, list_image_add and list_image_button take consecutive entries 221, 222 and 223
     * (0xdd to 0xdf), with the bare name first as the shared prefix.
     */
    public static final int list_image = 0x7f0300dd;
    public static final int list_image_add = 0x7f0300de;
    public static final int list_image_button = 0x7f0300df;
    public static final int list_income = 0x7f0300e0;
    public static final int list_income_v2 = 0x7f0300e1;
    public static final int list_item_camera = 0x7f0300e2;
    public static final int list_item_city = 0x7f0300e3;
    public static final int list_item_dir = 0x7f0300e4;
    public static final int list_item_file = 0x7f0300e5;
    public static final int list_item_folder = 0x7f0300e6;
    public static final int list_item_image = 0x7f0300e7;
    public static final int list_kefu_item = 0x7f0300e8;
    public static final int list_my_group = 0x7f0300e9;
    public static final int list_my_release = 0x7f0300ea;
    public static final int list_nearby = 0x7f0300eb;
    public static final int list_new_msg_hint = 0x7f0300ec;
    public static final int list_news = 0x7f0300ed;
    public static final int list_option = 0x7f0300ee;
    public static final int list_option_radio = 0x7f0300ef;
    public static final int list_order = 0x7f0300f0;
    public static final int list_partner = 0x7f0300f1;
    public static final int list_phone_item = 0x7f0300f2;
    public static final int list_photo = 0x7f0300f3;
    public static final int list_price_range = 0x7f0300f4;
    public static final int list_promotion_income_detail_v2 = 0x7f0300f5;
    public static final int list_promotion_income_v2 = 0x7f0300f6;
    public static final int list_reply_session_item = 0x7f0300f7;
    public static final int list_select_friend = 0x7f0300f8;
    public static final int list_session_hyh_item = 0x7f0300f9;
    public static final int list_share = 0x7f0300fa;
    public static final int list_template = 0x7f0300fb;
    public static final int ls_gv_file = 0x7f0300fc;
    public static final int more_option_dialog = 0x7f0300fd;
    public static final int my_alert_dialog = 0x7f0300fe;
    public static final int nearby_grid_view_item = 0x7f0300ff;
    /**
     * notification_custom_builder at 0x100 = 256 is the first entry whose index no longer fits in
     * one byte. The low 16 bits carry 0x0100, and the type byte 0x03 above them is unchanged.
     */
    public static final int notification_custom_builder = 0x7f030100;
    public static final int notification_inc = 0x7f030101;
    public static final int option_dialog = 0x7f030102;
    public static final int overlay = 0x7f030103;
    public static final int page_my_activity = 0x7f030104;
    public static final int popupwindow_common_share_list = 0x7f030105;
    public static final int popupwindow_list = 0x7f030106;
    public static final int popupwindow_list_add_chat = 0x7f030107;
    public static final int popupwindow_list_add_session = 0x7f030108;
    public static final int popupwindow_list_common_webview = 0x7f030109;
    public static final int rebate_list_item = 0x7f03010a;
    public static final int recent_city = 0x7f03010b;
    public static final int releasehyh_text_dialog = 0x7f03010c;
    public static final int releasehyh_yuyin_dialog = 0x7f03010d;
    public static final int round_group_item = 0x7f03010e;
    public static final int select_photo_item = 0x7f03010f;
    public static final int share_item = 0x7f030110;
    public static final int share_layout = 0x7f030111;
    public static final int shopping_advert_head = 0x7f030112;
    public static final int shopping_head = 0x7f030113;
    public static final int shopping_search_list = 0x7f030114;
    public static final int shopping_top_goods_item = 0x7f030115;
    public static final int shout_gov_item = 0x7f030116;
    public static final int skyblue_editpage = 0x7f030117;
    public static final int skyblue_editpage_at_layout = 0x7f030118;
    public static final int skyblue_editpage_inc_image_layout = 0x7f030119;
    public static final int skyblue_share_actionbar = 0x7f03011a;
    public static final int skyblue_share_platform_list = 0x7f03011b;
    public static final int skyblue_share_platform_list_item = 0x7f03011c;
    public static final int template_title = 0x7f03011d;
    public static final int total_item = 0x7f03011e;
    /**
     * The umeng_ names occupy 0x11f through 0x143, entries 287 to 323. That is one unbroken block
     * of 37 layouts, because the shared prefix sorts them together.
     */
    public static final int umeng_common_download_notification = 0x7f03011f;
    public static final int umeng_fb_activity_contact = 0x7f030120;
    public static final int umeng_fb_activity_conversation = 0x7f030121;
    public static final int umeng_fb_list_header = 0x7f030122;
    public static final int umeng_fb_list_item = 0x7f030123;
    public static final int umeng_fb_new_reply_alert_dialog = 0x7f030124;
    public static final int umeng_update_dialog = 0x7f030125;
    public static final int umeng_xp_banner = 0x7f030126;
    public static final int umeng_xp_clould_dialog = 0x7f030127;
    public static final int umeng_xp_component_back_bottom = 0x7f030128;
    public static final int umeng_xp_component_back_top = 0x7f030129;
    public static final int umeng_xp_component_flipper_content = 0x7f03012a;
    public static final int umeng_xp_component_focus_banner = 0x7f03012b;
    public static final int umeng_xp_component_foucused_app = 0x7f03012c;
    public static final int umeng_xp_container_banner = 0x7f03012d;
    public static final int umeng_xp_container_banner_more = 0x7f03012e;
    public static final int umeng_xp_download_dialog = 0x7f03012f;
    public static final int umeng_xp_download_dialog_landscape = 0x7f030130;
    public static final int umeng_xp_fimageview_landscape = 0x7f030131;
    public static final int umeng_xp_fimageview_portrait = 0x7f030132;
    public static final int umeng_xp_floatdialog_content = 0x7f030133;
    public static final int umeng_xp_full_screen_focus = 0x7f030134;
    public static final int umeng_xp_full_screen_list = 0x7f030135;
    public static final int umeng_xp_full_screen_list_layout = 0x7f030136;
    public static final int umeng_xp_handler_gallery = 0x7f030137;
    public static final int umeng_xp_handler_grid_item = 0x7f030138;
    public static final int umeng_xp_handler_template = 0x7f030139;
    public static final int umeng_xp_highlight_banner = 0x7f03013a;
    public static final int umeng_xp_highlight_banner_more = 0x7f03013b;
    public static final int umeng_xp_large_gallery = 0x7f03013c;
    public static final int umeng_xp_large_gallery_item = 0x7f03013d;
    public static final int umeng_xp_normal_banner = 0x7f03013e;
    public static final int umeng_xp_partners_banner = 0x7f03013f;
    public static final int umeng_xp_partners_banner_grid_item = 0x7f030140;
    public static final int umeng_xp_recom_header = 0x7f030141;
    public static final int umeng_xp_scroll_view_list = 0x7f030142;
    public static final int umeng_xp_webview_landing_page = 0x7f030143;
    public static final int view_line_controller = 0x7f030144;
    /**
     * view_pager_ names come before viewpage_ ones because the underscore (0x5f) sorts below the
     * letter p (0x70) at the fifth character. view_line_controller just above precedes them both
     * since 'l' sorts before 'p'.
     */
    public static final int view_pager_activity_hyh_gov_search = 0x7f030145;
    public static final int view_pager_activity_hyh_search_find_product = 0x7f030146;
    public static final int view_pager_activity_hyh_search_find_shop = 0x7f030147;
    public static final int viewpage_contacts = 0x7f030148;
    public static final int viewpage_item = 0x7f030149;
    /**
     * viewpage_titled precedes viewpager_activities because the ninth character is '_' in one and
     * 'r' in the other.
     */
    public static final int viewpage_titled = 0x7f03014a;
    public static final int viewpager_activities = 0x7f03014b;
    public static final int viewpager_buss_circle = 0x7f03014c;
    /**
     * Highest entry, 0x14d = 333, so the type holds entries 0 through 333, matching the 334 fields
     * here. In decimal the ID is 2130903040 + 333 = 2130903373. The 16-bit entry field allows
     * indices up to 0xffff, so many more layouts fit without touching the type byte.
     */
    public static final int voice_sending = 0x7f03014d;
}
