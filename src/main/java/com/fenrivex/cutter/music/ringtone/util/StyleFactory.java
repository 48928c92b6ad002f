/*
 * Builds Iconics icon drawables in fixed styles, each created with the AppConfig singleton as its
 * Context. Every method makes a new IconicsDrawable, sets the given icon, then a colour, padding
 * and size in dp, and returns it. createPlainStyle skips the colour step, and createWhiteBoldStyle
 * also adds a rounded background. The methods differ only in these values and keep no state
 * between calls.
 */
package com.fenrivex.cutter.music.ringtone.util;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;

public class StyleFactory {

    /**
     * Grey600 glyph at 32dp with 5dp padding, between the 24dp small grey icon and the 35dp
     * styles.
     */
    public static IconicsDrawable createGreyStyle(IIcon stepsInfo) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepsInfo);
        stepStyle.colorRes(R.color.grey600);
        stepStyle.paddingDp(5);
        stepStyle.sizeDp(32);
        return stepStyle;
    }

    /**
     * This makes the same calls as createSizedStyle except that sizeDp receives 30 instead of 35.
     */
    public static IconicsDrawable createColoredStyle(IIcon stepsInfo, int color) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepsInfo);
        stepStyle.color(color);
        stepStyle.paddingDp(6);
        stepStyle.sizeDp(30);
        return stepStyle;
    }

    /**
     * Yellow resource at 35dp with 5dp padding, which is the same sequence of calls as
     * getColoredIcon(info, R.color.yellow).
     */
    public static IconicsDrawable createYellowStyle(IIcon stepsInfo) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepsInfo);
        stepStyle.colorRes(R.color.yellow);
        stepStyle.paddingDp(5);
        stepStyle.sizeDp(35);
        return stepStyle;
    }

    /**
     * Same grey600 colour as createGreyStyle, but 24dp with only 1dp of padding.
     */
    public static IconicsDrawable createGreySmallStyle(IIcon stepsInfo) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepsInfo);
        stepStyle.colorRes(R.color.grey600);
        stepStyle.paddingDp(1);
        stepStyle.sizeDp(24);
        return stepStyle;
    }

    /**
     * Unlike the other factories, this one calls neither colorRes nor color.
     */
    public static IconicsDrawable createPlainStyle(IIcon stepsInfo) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepsInfo);
        stepStyle.paddingDp(6);
        stepStyle.sizeDp(35);
        return stepStyle;
    }

    /**
     * The color parameter is a resolved colour value passed to color(), while the methods that
     * take resource ids call colorRes instead.
     */
    public static IconicsDrawable createSizedStyle(IIcon stepsInfo, int color) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepsInfo);
        stepStyle.color(color);
        stepStyle.paddingDp(6);
        stepStyle.sizeDp(35);
        return stepStyle;
    }

    /**
     * White resource at 35dp with 6dp padding; apart from the colour call, it matches
     * createSizedStyle and createPlainStyle.
     */
    public static IconicsDrawable createWhiteStyle(IIcon stepsInfo) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepsInfo);
        stepStyle.colorRes(R.color.white);
        stepStyle.paddingDp(6);
        stepStyle.sizeDp(35);
        return stepStyle;
    }

    /**
     * The glyph is always white here; the color argument only fills the background, which
     * roundedCornersDp(50) rounds, on a 24dp icon.
     */
    public static IconicsDrawable createWhiteBoldStyle(IIcon stepsInfo, int color) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepsInfo);
        stepStyle.roundedCornersDp(50);
        stepStyle.backgroundColor(color);
        stepStyle.colorRes(R.color.white);
        stepStyle.paddingDp(6);
        stepStyle.sizeDp(24);
        return stepStyle;
    }

    /**
     * Passing 6 to paddingDp and textSize to sizeDp means createDimensionStyle(info, color, 35) makes the same
     * calls as createSizedStyle(info, color).
     */
    public static IconicsDrawable createDimensionStyle(IIcon stepInfo, int color, int textSize) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepInfo);
        stepStyle.color(color);
        stepStyle.paddingDp(6);
        stepStyle.sizeDp(textSize);
        return stepStyle;
    }

    /**
     * colorRes must be a colour resource id, not a resolved colour; it uses the same 5dp padding
     * and 35dp size as createYellowStyle.
     */
    public static IconicsDrawable getColoredIcon(IIcon stepInfo, int colorRes) {
        IconicsDrawable stepStyle = new IconicsDrawable(AppConfig.getInstance());
        stepStyle.icon(stepInfo);
        stepStyle.colorRes(colorRes);
        stepStyle.paddingDp(5);
        stepStyle.sizeDp(35);
        return stepStyle;
    }
}
