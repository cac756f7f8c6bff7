package com.mitadex.agent.haptics;

import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Decides, per verb, the strongest road this motor can reach. Everything above
 * this class addresses verbs; everything below addresses a road; only this class
 * knows both.
 */
public final class HapticProfileManager {
  /** Longest primitive duration, in ms, still accepted for composition. */
  public static final int MAX_PRIMITIVE_MS = 70;

  private final HapticCapabilities caps;

  public HapticProfileManager(HapticCapabilities caps) {
    this.caps = caps;
  }

  /**
   * The first reachable road wins, so a verb with a usable stock constant never composes, even on
   * a rich motor.
   */
  public Road road(HapticEvent event) {
    if (!this.caps.vibrator) return Road.NONE;

    HapticPattern p = HapticPatternLibrary.of(event);
    // A stock constant, when the platform has one for this verb, comes first.
    if (p.constantFor(this.caps.sdk) != 0) return Road.SYSTEM;

    // Composition outranks predefined, which outranks a plain pulse.
    if (this.caps.canCompose(p.primitives)) return Road.COMPOSITION;
    if (this.caps.canEffect(p.effect)) return Road.PREDEFINED;
    // PULSE needs amplitude control; a motor without it and without the effect gets NONE.
    if (this.caps.amplitude) return Road.PULSE;
    return Road.NONE;
  }

  /** A stable fingerprint of the device's haptic profile. */
  public String name() {
    if (!this.caps.vibrator) return "none";
    // One-element rows are enough, since canCompose reads only the id.
    if (this.caps.canCompose(new int[][] {{HapticPatternLibrary.CLICK}, {HapticPatternLibrary.TICK}})) return "rich";
    // "crisp" needs an explicit yes, stricter than canEffect, which also accepts unknown.
    if (this.caps.effects.getOrDefault(
        VibrationEffect.EFFECT_CLICK, Vibrator.VIBRATION_EFFECT_SUPPORT_UNKNOWN) ==
        Vibrator.VIBRATION_EFFECT_SUPPORT_YES) return "crisp";
    if (this.caps.amplitude) return "amplitude";
    return "basic";
  }

  public enum Road {
    /** Stock View.performHapticFeedback. */
    SYSTEM,
    /** Composed primitives. */
    COMPOSITION,
    /** One predefined stock effect. */
    PREDEFINED,
    /** One-shot pulse. */
    PULSE,
    NONE,
  }
}
