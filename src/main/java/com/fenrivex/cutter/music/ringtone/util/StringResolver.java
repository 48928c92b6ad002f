/*
 * Looks up a string resource through the AppConfig singleton, so callers pass only the id.
 */
package com.fenrivex.cutter.music.ringtone.util;

import com.fenrivex.cutter.music.ringtone.AppConfig;

public class StringResolver {
    public static String getString(int resId) {
        return AppConfig.getInstance().getString(resId);
    }
}
