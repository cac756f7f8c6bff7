/*
 * Builds the device's haptic picture once and wires it to the profile, settings and executor. The
 * same Vibrator instance feeds both detection and playback.
 */
package com.mitadex.agent.haptics;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The composition root: builds the device picture once and wires the components
 * the bridge needs.
 */
public final class HapticManager {
  public final HapticCapabilities caps;
  public final HapticProfileManager profile;
  public final HapticSettings settings;
  private final HapticExecutor executor;

  public HapticManager(Context context) {
    Vibrator vibrator = HapticCapabilityDetector.vibrator(context);
    this.caps = HapticCapabilityDetector.detect(vibrator);
    this.profile = new HapticProfileManager(this.caps);
    this.settings = new HapticSettings(context);
    this.executor = new HapticExecutor(vibrator);
  }

  public HapticProfileManager.Road play(@Nullable HapticEvent event, @Nullable View anchor) {
    // Settings are read on every play, so the user switch, power saver and touch setting apply
    // without a rebuild. The road then comes from capabilities captured at construction.
    if (event == null || !this.settings.allowed(event)) return HapticProfileManager.Road.NONE;
    return this.executor.play(event, this.profile.road(event), anchor);
  }

  public void cancel() {
    this.executor.cancel();
  }

  public void close() {
    this.executor.close();
  }
}
