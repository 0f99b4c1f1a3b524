/*
 * Gives each named color resource a constant int identifier. The number only identifies the color
 * to look up and is not the color value itself. Code reads a field such as R$color.white and
 * passes the id on, and nothing here changes at run time.
 */
package com.caltevel.www;

/**
 * This is a top-level class whose name contains a dollar sign, so it is reached as R$color.x and
 * has no link to the empty class R.
 */
public final class R$color {

    /**
     * Unlike the other classes in this package, the values here do not form a gap-free run. They
     * span 2131230720 (color333) to 2131230870 (text_btn), which is 151 numbers for 149 fields.
     * Each field holds a different number, and 2131230859 and 2131230860 belong to no field. A new
     * entry must avoid every value already present, not just pick the next number after the
     * highest.
     */
    public static final int act_main_item_text_color = 2131230727;
    public static final int annotation_hint = 2131230738;
    public static final int app_main_color = 2131230801;
    public static final int app_main_normal_color = 2131230802;
    public static final int app_main_pressed_color = 2131230803;
    public static final int b2b2b2 = 2131230734;
    public static final int background = 2131230737;
    public static final int background_gray1 = 2131230838;
    /**
     * background_gray1 through background_gray4 take the consecutive ids 2131230838 to 2131230841
     * in the order their names suggest.
     */
    public static final int background_gray2 = 2131230839;
    public static final int background_gray3 = 2131230840;
    public static final int background_gray4 = 2131230841;
    public static final int bg_color = 2131230809;
    public static final int bg_main = 2131230798;
    public static final int black = 2131230722;
    public static final int blue = 2131230724;
    public static final int blue_normal = 2131230807;
    public static final int btn_blue = 2131230851;
    public static final int btn_blue_hover = 2131230852;
    public static final int btn_red = 2131230849;
    public static final int btn_red_hover = 2131230850;
    public static final int btn_text = 2131230853;
    public static final int btn_text_hover = 2131230854;
    public static final int color00b0ec = 2131230792;
    public static final int color036cd8 = 2131230765;
    public static final int color046AAB = 2131230748;
    public static final int color04B5C2 = 2131230726;
    public static final int color0a64c1 = 2131230741;
    public static final int color0d4775 = 2131230731;
    public static final int color22456d = 2131230776;
    public static final int color272727 = 2131230789;
    public static final int colorPrimary = 2131230835;
    public static final int colorPrimaryDark = 2131230836;
    public static final int color2c90f6 = 2131230767;
    public static final int color2F82BF = 2131230764;
    /**
     * color3ca5f3 (2131230775) and color3CA5F3, declared below with 2131230786, are separate
     * fields whose names differ only in letter case. Java names are case-sensitive, so a reference
     * with the wrong case reaches the other id or fails to resolve.
     */
    public static final int color3ca5f3 = 2131230775;
    public static final int color3ca6f6 = 2131230747;
    public static final int color323232 = 2131230762;
    /**
     * color333 holds the lowest id in this class, 2131230720, followed by white at 2131230721 and
     * black at 2131230722. Names built from hex-looking digits are only labels, and the field's
     * value does not contain those digits.
     */
    public static final int color333 = 2131230720;
    public static final int color333435 = 2131230787;
    public static final int color3CA5F3 = 2131230786;
    public static final int color3e3e3e = 2131230757;
    public static final int color454545 = 2131230740;
    public static final int color4d4d4d = 2131230751;
    public static final int color53cac3 = 2131230790;
    public static final int color6c6c6c = 2131230729;
    public static final int color73c30b = 2131230780;
    public static final int color74E2FC = 2131230788;
    public static final int color7c7c7c = 2131230793;
    public static final int color7d7d80 = 2131230791;
    public static final int color80db0a = 2131230771;
    public static final int color8282 = 2131230761;
    public static final int color910000 = 2131230760;
    public static final int color949494 = 2131230763;
    public static final int color999999 = 2131230756;
    public static final int colorAccent = 2131230837;
    public static final int colorMask = 2131230855;
    public static final int coloraa0000 = 2131230759;
    public static final int colorb5b5b5 = 2131230746;
    public static final int colorb7b7b7 = 2131230745;
    public static final int colorbe732d = 2131230779;
    public static final int colorcacaca = 2131230752;
    public static final int colord4d4d4 = 2131230768;
    public static final int colord7ebf2 = 2131230742;
    public static final int colord9d9d9 = 2131230754;
    public static final int colordd0000 = 2131230758;
    public static final int colore11b7ba = 2131230773;
    public static final int colore14646 = 2131230743;
    public static final int colore26868 = 2131230749;
    public static final int colore719EBD = 2131230774;
    public static final int colore7f2f5 = 2131230772;
    public static final int coloreabb8c3 = 2131230744;
    public static final int colorecd3a9 = 2131230755;
    public static final int colorececec = 2131230766;
    public static final int colorededed = 2131230750;
    public static final int colorf0f0 = 2131230770;
    public static final int colorf6f6f6 = 2131230753;
    public static final int colorf7f3ef = 2131230781;
    public static final int colorf8f8f8 = 2131230769;
    public static final int colorfcdb4c = 2131230777;
    public static final int colorff340c = 2131230778;
    public static final int contents_text = 2131230810;
    /**
     * default_text_color (2131230861) and folder_text_color (2131230862) are the first ids after
     * the two numbers that no field uses.
     */
    public static final int default_text_color = 2131230861;
    public static final int element_blue = 2131230736;
    public static final int element_earth_yellow = 2131230733;
    public static final int element_green = 2131230730;
    public static final int element_purple = 2131230735;
    public static final int element_yellow = 2131230732;
    public static final int encode_view = 2131230811;
    public static final int fg_main = 2131230799;
    public static final int folder_text_color = 2131230862;
    public static final int gray1 = 2131230796;
    public static final int gray3 = 2131230806;
    public static final int gray_line = 2131230808;
    public static final int gray_main_back = 2131230797;
    public static final int gray_text = 2131230800;
    public static final int green = 2131230723;
    public static final int green_black = 2131230794;
    public static final int grey = 2131230795;
    public static final int grgray = 2131230834;
    public static final int header = 2131230833;
    public static final int header_button_text_color = 2131230728;
    public static final int help_button_view = 2131230812;
    public static final int help_view = 2131230813;
    public static final int line = 2131230842;
    public static final int line_btn = 2131230843;
    public static final int panel_black = 2131230848;
    public static final int possible_result_points = 2131230814;
    public static final int red = 2131230725;
    public static final int result_image_border = 2131230815;
    public static final int result_minor_text = 2131230816;
    public static final int result_points = 2131230817;
    public static final int result_text = 2131230818;
    public static final int result_view = 2131230819;
    public static final int round_group_item_name = 2131230739;
    public static final int sbc_header_text = 2131230820;
    public static final int sbc_header_view = 2131230821;
    /**
     * sbc_layout_view is declared before sbc_list_item because its name sorts first, but it holds
     * the larger id, 2131230823 against 2131230822. Declaration order is no guide to numeric
     * order.
     */
    public static final int sbc_layout_view = 2131230823;
    public static final int sbc_list_item = 2131230822;
    public static final int sbc_page_number_text = 2131230824;
    public static final int sbc_snippet_text = 2131230825;
    /**
     * The seven selector_ fields hold consecutive ids, 2131230863 through 2131230869, directly
     * below text_btn at 2131230870, the highest value in the class.
     */
    public static final int selector_background = 2131230863;
    public static final int selector_button_textcolor = 2131230864;
    public static final int selector_color = 2131230865;
    public static final int selector_order_textcolor = 2131230866;
    public static final int selector_personcolor = 2131230867;
    public static final int selector_radio_button_textcolor = 2131230868;
    public static final int selector_textcolor = 2131230869;
    public static final int share_text = 2131230826;
    public static final int share_view = 2131230827;
    public static final int sliding_menu_background = 2131230784;
    public static final int sliding_menu_body_background = 2131230785;
    public static final int sliding_menu_item_down = 2131230782;
    public static final int sliding_menu_item_release = 2131230783;
    public static final int status_text = 2131230829;
    public static final int status_view = 2131230828;
    public static final int text_blue1 = 2131230846;
    public static final int text_blue2 = 2131230847;
    public static final int text_btn = 2131230870;
    public static final int text_gray1 = 2131230844;
    public static final int text_gray2 = 2131230845;
    public static final int transparent = 2131230856;
    /**
     * umeng_fb_color_btn_normal is 2131230858 and the pressed variant is 2131230857, so the order
     * of two ids says nothing about which state is which.
     */
    public static final int umeng_fb_color_btn_normal = 2131230858;
    public static final int umeng_fb_color_btn_pressed = 2131230857;
    public static final int viewfinder_frame = 2131230830;
    public static final int viewfinder_laser = 2131230831;
    public static final int viewfinder_mask = 2131230832;
    public static final int white = 2131230721;
    public static final int white_normal = 2131230804;
    public static final int white_press = 2131230805;
}
