/*
 * Wraps the app's default SharedPreferences to read and write boolean settings; writes use
 * apply(), which updates memory at once and saves to disk asynchronously.
 */
package com.fenrivex.cutter.music.ringtone.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {
  private SharedPreferences prefs;
  public SettingsStore(Context context) {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }
  public boolean getBoolean(String key, boolean defaultValue) {
    return this.prefs.getBoolean(key, defaultValue);
  }
  public void putBoolean(String key, boolean value) {
    requireKey(key);
    this.prefs.edit().putBoolean(key, value).apply();
  }
  /**
   * Only writes check the key; reads do not.
   */
  private void requireKey(String key) {
    if (key == null) throw new NullPointerException();
  }
}
