package com.mitadex.agent.haptics;

import java.util.EnumMap;

/**
 * Structural anti-jamming: refractory periods and dominance.
 */
public final class HapticGate {
  /**
   * Last accepted time per verb; a rejected call does not update it.
   */
  private final EnumMap<HapticEvent, Long> last = new EnumMap<>(HapticEvent.class);
  private HapticEvent playing;
  private long playingUntil;

  /** Whether {@code event} may play now; records it when it may. */
  public synchronized boolean pass(HapticEvent event, long now, int durationMs) {
    Long issued = this.last.get(event);

    // A second TAP 30 ms after the first is dropped, since its gap is 60 ms.
    if (issued != null && now - issued < event.gapMs) return false;

    // A TAP inside INCOMING_CALL's 1060 ms window is refused.
    if (this.playing != null && now < this.playingUntil && event.rank < this.playing.rank) {
      return false; // A lower verb may not talk over a higher one.
    }

    this.last.put(event, now);
    this.playing = event;
    // The window lasts at least 40 ms even for a zero-length pattern.
    this.playingUntil = now + Math.max(40, durationMs);
    return true;
  }

  public synchronized void clear() {
    this.playing = null;
    this.playingUntil = 0;
  }
}
