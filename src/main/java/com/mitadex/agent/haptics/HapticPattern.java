package com.mitadex.agent.haptics;

/**
 * One verb, written once, in every shape the road needs. Callers address these
 * by name; the road is chosen at playback by HapticProfileManager.
 */
public final class HapticPattern {
  /** A stock platform constant used as the first choice... */
  public final int constant;
  /** ...but only when the platform is at least this level... */
  public final int constantSince;
  /** ...and this older constant answers otherwise. */
  public final int olderConstant;

  /** Composition primitives: {id, amplitude 0-100, delay ms}. */
  public final int[][] primitives;

  /** Predefined stock effect id. */
  public final int effect;

  /** Universal single pulse: {durationMs, amplitude 0-255}. */
  public final int[] pulse;

  HapticPattern(int constant, int constantSince, int olderConstant, int[][] primitives, int effect,
      int[] pulse) {
    this.constant = constant;
    this.constantSince = constantSince;
    this.olderConstant = olderConstant;
    this.primitives = primitives;
    this.effect = effect;
    this.pulse = pulse;
  }

  /** The stock constant to perform on {@code sdk}, or 0 for none. */
  public int constantFor(int sdk) {
    // When the stock constant is absent or too new, the older one answers; if that is 0 the verb
    // falls to the waveform roads. TOGGLE_OFF on API 33 gets CLOCK_TICK; SUCCESS on API 29 gets 0.
    if (this.constant == 0 || sdk < this.constantSince) return this.olderConstant;
    return this.constant;
  }
}
