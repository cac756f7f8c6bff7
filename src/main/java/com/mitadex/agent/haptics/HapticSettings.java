package com.mitadex.agent.haptics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * The three things allowed to say no: the user's switch, the system "Touch
 * feedback" setting, and OS power saving. An unreadable setting is treated as
 * allowed.
 */
public final class HapticSettings {
  private final Context context;
  private final SharedPreferences prefs;

  public HapticSettings(Context context) {
    this.context = context.getApplicationContext();
    // The application context keeps an activity from being held. Preferences file "haptics", key
    // "on", default on.
    this.prefs = this.context.getSharedPreferences("haptics", Context.MODE_PRIVATE);
  }

  public void enable(boolean on) {
    this.prefs.edit().putBoolean("on", on).apply();
  }

  public boolean allowed(HapticEvent event) {
    // Every check is read on each call, so switch, power saver and touch setting changes apply at
    // once.
    if (!this.prefs.getBoolean("on", true)) return false;

    // Power saver silences everything except an incoming call.
    PowerManager power = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
    if (power != null && power.isPowerSaveMode() && event != HapticEvent.INCOMING_CALL) return false;

    // The touch feedback switch does not apply to an incoming call.
    return event == HapticEvent.INCOMING_CALL || touchOn();
  }

  public boolean touchOn() {
    // From API 33 this returns true without reading the setting. Below that, a missing value
    // defaults to 1, which allows.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
        Settings.System.getInt(
            this.context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) !=
            0;
  }
}
