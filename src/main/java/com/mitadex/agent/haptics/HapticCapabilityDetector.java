package com.mitadex.agent.haptics;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import androidx.annotation.Nullable;

/**
 * Reads the platform's vibrator and reports its grammar. Every optional API
 * anchor is gated by SDK_INT inline.
 */
public final class HapticCapabilityDetector {
  // The four primitives the agent's patterns are written in. A device that does
  // not report a primitive here cannot compose it and must not be asked to.
  private static final int[] PRIMITIVES = new int[] {
    VibrationEffect.Composition.PRIMITIVE_CLICK,
    VibrationEffect.Composition.PRIMITIVE_QUICK_FALL,
    VibrationEffect.Composition.PRIMITIVE_TICK,
    VibrationEffect.Composition.PRIMITIVE_LOW_TICK,
  };

  /**
   * Indexes line up with the array areEffectsSupported returns below.
   */
  private static final int[] EFFECTS = new int[] {
    VibrationEffect.EFFECT_CLICK,
    VibrationEffect.EFFECT_DOUBLE_CLICK,
    VibrationEffect.EFFECT_TICK,
    VibrationEffect.EFFECT_HEAVY_CLICK,
  };

  private HapticCapabilityDetector() {}

  /** The default vibrator, resolved on the SDK-correct surface. Null = no motor. */
  @Nullable
  public static Vibrator vibrator(Context context) {
    // From API 31 the default vibrator comes from VibratorManager; older releases use the
    // deprecated vibrator service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      VibratorManager vm = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
      return vm == null ? null : vm.getDefaultVibrator();
    }

    @SuppressWarnings("deprecation")
    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    return v;
  }

  public static HapticCapabilities detect(@Nullable Vibrator vibrator) {
    HapticCapabilities caps = new HapticCapabilities();
    caps.sdk = Build.VERSION.SDK_INT;
    // String.valueOf turns a null build field into "null" instead of throwing.
    caps.maker = String.valueOf(Build.MANUFACTURER);
    caps.model = String.valueOf(Build.MODEL);
    caps.vibrator = vibrator != null && vibrator.hasVibrator();
    // Without a motor everything else keeps its default: no amplitude, no effects, no primitives.
    if (!caps.vibrator) return caps;
    caps.amplitude = vibrator.hasAmplitudeControl();
    // Below API 30 the effect and primitive maps stay empty, which HapticCapabilities reads as
    // unknown effects and no composition.
    if (caps.sdk < Build.VERSION_CODES.R) return caps;

    int[] support = vibrator.areEffectsSupported(EFFECTS);
    for (int i = 0; i < EFFECTS.length; i++) caps.effects.put(EFFECTS[i], support[i]);

    for (int primitive : PRIMITIVES) {
      // LOW_TICK only exists from API 31.
      if (primitive == VibrationEffect.Composition.PRIMITIVE_LOW_TICK &&
          caps.sdk < Build.VERSION_CODES.S) continue;
      if (!vibrator.areAllPrimitivesSupported(primitive)) continue;
      // Durations are only readable from API 31; on API 30 a supported primitive is stored with 0
      // ms.
      int duration = caps.sdk >= Build.VERSION_CODES.S ?
          vibrator.getPrimitiveDurations(primitive)[0] :
          0;
      caps.primitives.put(primitive, duration);
    }
    return caps;
  }
}
