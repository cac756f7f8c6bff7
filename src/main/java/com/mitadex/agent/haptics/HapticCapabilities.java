package com.mitadex.agent.haptics;

import android.os.Build;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's haptic vocabulary, probed once. Everything above this class asks
 * the ROM what to do; nothing below it hard-codes what a given device is. Fields
 * degrade: a value the OS does not report stays at its safe default rather than
 * an optimistic guess.
 */
public final class HapticCapabilities {
  public boolean vibrator;
  public boolean amplitude;
  public int sdk;
  public String maker = "";
  public String model = "";

  public final Map<Integer, Integer> primitives = new HashMap<>();
  public final Map<Integer, Integer> effects = new HashMap<>();

  /**
   * True only when every primitive the pattern names was reported and lasts at most
   * MAX_PRIMITIVE_MS. An empty pattern or API below 30 never composes. On API 30 durations are
   * stored as 0, so presence alone decides.
   */
  public boolean canCompose(int[][] items) {
    if (this.sdk < Build.VERSION_CODES.R || items.length == 0) return false;
    for (int[] it : items) {
      Integer d = this.primitives.get(it[0]);
      if (d == null || d > HapticProfileManager.MAX_PRIMITIVE_MS) return false;
    }
    return true;
  }

  /**
   * Only an explicit "no" refuses; an effect never probed counts as unknown and passes. On API 29
   * the map is empty, so every non-negative id passes.
   */
  public boolean canEffect(int effect) {
    if (effect < 0 || this.sdk < Build.VERSION_CODES.Q) return false;
    return this.effects.getOrDefault(effect, Vibrator.VIBRATION_EFFECT_SUPPORT_UNKNOWN) !=
        Vibrator.VIBRATION_EFFECT_SUPPORT_NO;
  }
}
