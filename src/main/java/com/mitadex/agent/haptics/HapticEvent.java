package com.mitadex.agent.haptics;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The fixed vocabulary every caller speaks. The agent picks a verb; the profile
 * picks the road. A verb is never a frequency, and no caller ever names a road.
 */
public enum HapticEvent {
  /**
   * Equal ranks may interrupt each other; HapticGate holds back only a strictly lower rank.
   */
  TAP(0, 60),
  PRIMARY(1, 60),
  TOGGLE_ON(1, 60),
  TOGGLE_OFF(1, 60),
  SELECTION(0, 45),
  NAVIGATION(1, 120),
  SUCCESS(3, 250),
  ERROR(3, 250),
  WARNING(3, 250),
  INCOMING_CALL(4, 1000),
  CALL_CONNECTED(3, 400),
  CALL_ENDED(3, 400),
  AI_LISTENING(2, 300),
  AI_SPEAKING(2, 300),
  AI_THINKING(1, 1500),
  MESSAGE(2, 300),
  LONG_PRESS(2, 150),
  DRAG(0, 45);

  /** Dominance level; a higher rank may interrupt a lower one. */
  public final int rank;

  /** Minimum spacing before the same verb may fire again, in ms. */
  public final int gapMs;

  HapticEvent(int rank, int gapMs) {
    this.rank = rank;
    this.gapMs = gapMs;
  }

  @Nullable
  public static HapticEvent of(@Nullable String raw) {
    try {
      // Locale.ROOT keeps case mapping stable, so "ai_listening" still matches under a Turkish
      // locale. Unknown names and null both give null.
      return raw == null ? null : HapticEvent.valueOf(raw.trim().toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
