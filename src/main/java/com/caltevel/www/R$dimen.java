/*
 * Names each dimension resource with a constant int identifier, one per field, with no methods or
 * run-time state. The number identifies a dimension to look up and holds no size itself.
 */
package com.caltevel.www;

/**
 * This is a top-level class named with a dollar sign, reached as R$dimen.x.
 */
public final class R$dimen {

    /**
     * The 42 fields cover 2131296256 to 2131296297, and each number is used exactly once.
     * header_height holds the lowest value and dynamic_width the highest.
     */
    public static final int activity_horizontal_margin = 2131296263;
    public static final int activity_vertical_margin = 2131296264;
    public static final int button_height = 2131296282;
    public static final int checkbox2_height = 2131296280;
    public static final int checkbox2_width = 2131296281;
    public static final int checkbox_height = 2131296278;
    public static final int checkbox_width = 2131296279;
    public static final int dir_width = 2131296296;
    public static final int dynamic_width = 2131296297;
    public static final int feedback_edittext_height = 2131296284;
    public static final int folder_cover_size = 2131296294;
    public static final int header_button_back_width = 2131296260;
    public static final int header_button_height = 2131296257;
    public static final int header_height = 2131296256;
    public static final int header_tab_group_width = 2131296262;
    public static final int header_tab_width = 2131296261;
    public static final int header_text_size = 2131296258;
    public static final int header_title_text_size = 2131296259;
    public static final int hot_item_height = 2131296290;
    public static final int image_size = 2131296292;
    public static final int input_height = 2131296265;
    public static final int item_button_height = 2131296283;
    public static final int left_item_radio_button_height = 2131296289;
    public static final int left_radio_button_height = 2131296287;
    public static final int padding_1 = 2131296295;
    public static final int radio_horizontal_button_height = 2131296288;
    public static final int search_input_height = 2131296266;
    public static final int search_margin_height = 2131296291;
    public static final int shadow_width = 2131296285;
    /**
     * The digits in size names do not order their ids. size10 is 2131296276, size11 is 2131296272
     * and size18 is 2131296267, so adding an offset to one size's id does not reach another size.
     */
    public static final int size10 = 2131296276;
    public static final int size11 = 2131296272;
    public static final int size12 = 2131296271;
    public static final int size13 = 2131296270;
    public static final int size14 = 2131296269;
    public static final int size15 = 2131296277;
    public static final int size16 = 2131296273;
    public static final int size18 = 2131296267;
    public static final int size22 = 2131296268;
    public static final int size24 = 2131296274;
    public static final int size28 = 2131296275;
    public static final int slidingmenu_offset = 2131296286;
    public static final int space_size = 2131296293;
}
