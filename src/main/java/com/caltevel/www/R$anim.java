/*
 * Holds one int identifier per named animation as public static final constants, with no methods
 * and nothing that changes at run time. Code picks an animation by reading a field, for example
 * R$anim.left_in, and passing its number on to whatever loads the animation.
 */
package com.caltevel.www;

/**
 * The dollar sign is an ordinary identifier character in Java, so this is a top-level class named
 * R$anim, not a nested member of R. The R class in this package declares nothing, so code must
 * name these fields as R$anim.x rather than R.anim.x.
 */
public final class R$anim {

    /**
     * Values run one apart in the listed order, from 2130968576 for anim_layout up to 2130968618
     * for window_out, so each of the 43 fields has its own id and a new entry must not reuse one.
     * Every field is a constant expression, so classes that read it keep their own copy of the
     * number, and changing a value here without rebuilding them leaves them holding the old id.
     */
    public static final int anim_layout = 2130968576;
    public static final int exit_anim = 2130968577;
    public static final int imgae_view_rotate = 2130968578;
    public static final int in_anim = 2130968579;
    public static final int in_from_down = 2130968580;
    public static final int left_in = 2130968581;
    public static final int left_out = 2130968582;
    public static final int list_anim = 2130968583;
    public static final int out_to_down = 2130968584;
    public static final int progress_point_anim = 2130968585;
    public static final int progress_round = 2130968586;
    public static final int progress_voice_blue = 2130968587;
    public static final int push_bottom_in = 2130968588;
    public static final int push_bottom_in2 = 2130968589;
    public static final int push_bottom_in2_buttom = 2130968590;
    public static final int push_bottom_in_buttom = 2130968591;
    public static final int push_bottom_out = 2130968592;
    public static final int push_bottom_out_buttom = 2130968593;
    public static final int right_in = 2130968594;
    public static final int right_out = 2130968595;
    /**
     * The umeng_ entries are numbered in the same run as the rest, 2130968596 through 2130968616,
     * and are read the same way.
     */
    public static final int umeng_fb_slide_in_from_left = 2130968596;
    public static final int umeng_fb_slide_in_from_right = 2130968597;
    public static final int umeng_fb_slide_out_from_left = 2130968598;
    public static final int umeng_fb_slide_out_from_right = 2130968599;
    public static final int umeng_xp_fade_in = 2130968600;
    public static final int umeng_xp_fade_out = 2130968601;
    public static final int umeng_xp_large_gallery_in = 2130968602;
    public static final int umeng_xp_progressbar = 2130968603;
    public static final int umeng_xp_push_down_out = 2130968604;
    public static final int umeng_xp_push_up_in = 2130968605;
    public static final int umeng_xp_push_up_out = 2130968606;
    public static final int umeng_xp_slide_in_from_bottom = 2130968607;
    public static final int umeng_xp_slide_in_from_left = 2130968608;
    public static final int umeng_xp_slide_in_from_right = 2130968609;
    public static final int umeng_xp_slide_in_from_top = 2130968610;
    public static final int umeng_xp_slide_out_from_bottom = 2130968611;
    public static final int umeng_xp_slide_out_from_left = 2130968612;
    public static final int umeng_xp_slide_out_from_right = 2130968613;
    public static final int umeng_xp_slide_out_from_top = 2130968614;
    public static final int umeng_xp_zoom_in = 2130968615;
    public static final int umeng_xp_zoom_out = 2130968616;
    public static final int window_in = 2130968617;
    public static final int window_out = 2130968618;
}
