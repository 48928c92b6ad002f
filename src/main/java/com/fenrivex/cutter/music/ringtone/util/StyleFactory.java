package com.fenrivex.cutter.music.ringtone.util;

import c.d.b.b_2;
import c.d.b.c.a_2;

import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;

/**
 * Each factory returns a new instance built with the context from AppConfig, and applies the given
 * info before any other setting.
 */
public class StyleFactory {

    public static b_2 createGreyStyle(a_2 stepsInfo) {
        b_2 stepStyle = new b_2(AppConfig.getContext());
        stepStyle.a(stepsInfo);
        stepStyle.g(R.color.grey600);
        stepStyle.l(5);
        stepStyle.r(32);
        return stepStyle;
    }

    /**
     * This makes the same calls as createSizedStyle except that r receives 30 instead of 35.
     */
    public static b_2 createColoredStyle(a_2 stepsInfo, int color) {
        b_2 stepStyle = new b_2(AppConfig.getContext());
        stepStyle.a(stepsInfo);
        stepStyle.f(color);
        stepStyle.l(6);
        stepStyle.r(30);
        return stepStyle;
    }

    public static b_2 createYellowStyle(a_2 stepsInfo) {
        b_2 stepStyle = new b_2(AppConfig.getContext());
        stepStyle.a(stepsInfo);
        stepStyle.g(R.color.yellow);
        stepStyle.l(5);
        stepStyle.r(35);
        return stepStyle;
    }

    public static b_2 createGreySmallStyle(a_2 stepsInfo) {
        b_2 stepStyle = new b_2(AppConfig.getContext());
        stepStyle.a(stepsInfo);
        stepStyle.g(R.color.grey600);
        stepStyle.l(1);
        stepStyle.r(24);
        return stepStyle;
    }

    /**
     * Unlike the other factories, this one calls neither g nor f.
     */
    public static b_2 createPlainStyle(a_2 stepsInfo) {
        b_2 stepStyle = new b_2(AppConfig.getContext());
        stepStyle.a(stepsInfo);
        stepStyle.l(6);
        stepStyle.r(35);
        return stepStyle;
    }

    public static b_2 createSizedStyle(a_2 stepsInfo, int color) {
        b_2 stepStyle = new b_2(AppConfig.getContext());
        stepStyle.a(stepsInfo);
        stepStyle.f(color);
        stepStyle.l(6);
        stepStyle.r(35);
        return stepStyle;
    }

    public static b_2 createWhiteStyle(a_2 stepsInfo) {
        b_2 stepStyle = new b_2(AppConfig.getContext());
        stepStyle.a(stepsInfo);
        stepStyle.g(R.color.white);
        stepStyle.l(6);
        stepStyle.r(35);
        return stepStyle;
    }

    public static b_2 createWhiteBoldStyle(a_2 stepsInfo, int color) {
        b_2 stepStyle = new b_2(AppConfig.getContext());
        stepStyle.a(stepsInfo);
        stepStyle.n(50);
        stepStyle.c(color);
        stepStyle.g(R.color.white);
        stepStyle.l(6);
        stepStyle.r(24);
        return stepStyle;
    }

    /**
     * Passing 6 to l and textSize to r means createDimensionStyle(info, color, 35) makes the same
     * calls as createSizedStyle(info, color).
     */
    public static b_2 createDimensionStyle(a_2 stepInfo, int color, int textSize) {
        b_2 stepStyle = new b_2(AppConfig.getContext());
        stepStyle.a(stepInfo);
        stepStyle.f(color);
        stepStyle.l(6);
        stepStyle.r(textSize);
        return stepStyle;
    }
}
