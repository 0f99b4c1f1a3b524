/*
 * Maps each named attribute to a constant int identifier, one per field, with no methods and no
 * run-time state. Callers read a field such as R$attr.textColor and use its number wherever an
 * attribute id is expected.
 */
package com.caltevel.www;

/**
 * Like R$anim, this is a top-level class whose name contains a dollar sign, so its fields are
 * reached as R$attr.x.
 */
public final class R$attr {

    /**
     * Fields are listed alphabetically, but their values follow a different order. The 47 values
     * cover 2130771968 through 2130772014 with no gap or repeat, and switchStyle holds the lowest
     * while isSwitch holds the highest. Reordering the declarations therefore changes nothing
     * about which id a name gets.
     */
    public static final int aspect = 2130771987;
    public static final int backText = 2130772007;
    public static final int behindOffset = 2130771991;
    public static final int behindScrollScale = 2130771993;
    public static final int behindWidth = 2130771992;
    public static final int canBack = 2130772006;
    public static final int canNav = 2130772013;
    public static final int content = 2130772011;
    public static final int fadeDegree = 2130771999;
    public static final int fadeEnabled = 2130771998;
    public static final int fontFamily = 2130771983;
    public static final int imgSrc = 2130772002;
    public static final int isBottom = 2130772012;
    public static final int isSwitch = 2130772014;
    public static final int lineColor = 2130772004;
    public static final int mode = 2130771988;
    public static final int moreImg = 2130772008;
    public static final int moreText = 2130772009;
    public static final int name = 2130772010;
    public static final int selectorDrawable = 2130772001;
    public static final int selectorEnabled = 2130772000;
    public static final int shadowDrawable = 2130771996;
    public static final int shadowWidth = 2130771997;
    public static final int switchMinWidth = 2130771976;
    public static final int switchPadding = 2130771977;
    public static final int switchStyle = 2130771968;
    public static final int switchTextAppearance = 2130771975;
    public static final int testtxt = 2130771969;
    public static final int textAppearance = 2130771978;
    /**
     * Names that share a prefix need not get neighbouring ids: textColor is 2130771979, while
     * textColorHighlight, textColorHint and textColorLink take 2130771984 to 2130771986.
     */
    public static final int textColor = 2130771979;
    public static final int textColorHighlight = 2130771984;
    public static final int textColorHint = 2130771985;
    public static final int textColorLink = 2130771986;
    public static final int textOff = 2130771973;
    public static final int textOn = 2130771972;
    public static final int textSize = 2130771980;
    public static final int textStr = 2130772003;
    public static final int textStyle = 2130771981;
    public static final int thumb = 2130771970;
    public static final int thumbTextPadding = 2130771974;
    public static final int titleText = 2130772005;
    public static final int touchModeAbove = 2130771994;
    public static final int touchModeBehind = 2130771995;
    public static final int track = 2130771971;
    public static final int typeface = 2130771982;
    public static final int viewAbove = 2130771989;
    public static final int viewBehind = 2130771990;
}
