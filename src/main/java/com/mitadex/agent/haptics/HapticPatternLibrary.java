package com.mitadex.agent.haptics;

import android.os.VibrationEffect;
import android.view.HapticFeedbackConstants;

import java.util.EnumMap;
import java.util.Map;

/**
 * The grammar: every verb, in every shape a road can play.
 */
public final class HapticPatternLibrary {
  // Composition primitive ids (see VibrationEffect.Composition PRIMITIVE_*).
  static final int CLICK = VibrationEffect.Composition.PRIMITIVE_CLICK;
  /**
   * These are the platform PRIMITIVE_* values: canCompose looks them up in a map keyed by
   * those constants, and addPrimitive receives them raw.
   */
  static final int QUICK_FALL = VibrationEffect.Composition.PRIMITIVE_QUICK_FALL;
  static final int TICK = VibrationEffect.Composition.PRIMITIVE_TICK;
  static final int LOW_TICK = VibrationEffect.Composition.PRIMITIVE_LOW_TICK;

  // Predefined effect ids.
  static final int E_CLICK = VibrationEffect.EFFECT_CLICK;
  /**
   * Likewise passed raw to createPredefined and canEffect, so they are the EFFECT_*
   * constants.
   */
  static final int E_DOUBLE = VibrationEffect.EFFECT_DOUBLE_CLICK;
  static final int E_TICK = VibrationEffect.EFFECT_TICK;
  static final int E_HEAVY = VibrationEffect.EFFECT_HEAVY_CLICK;

  // Stock HapticFeedbackConstants ids.
  static final int LONG_PRESS = HapticFeedbackConstants.LONG_PRESS;
  /**
   * These compile-time constants are inlined into this class, so naming one newer than the device
   * does not fail at load; constantSince decides whether it is used.
   */
  static final int REJECT = HapticFeedbackConstants.REJECT;
  static final int CONFIRM = HapticFeedbackConstants.CONFIRM;
  static final int GESTURE_END = HapticFeedbackConstants.GESTURE_END;
  static final int VIRTUAL_KEY = HapticFeedbackConstants.VIRTUAL_KEY;
  static final int TOGGLE_ON = HapticFeedbackConstants.TOGGLE_ON;
  static final int TOGGLE_OFF = HapticFeedbackConstants.TOGGLE_OFF;
  static final int SEGMENT_FREQUENT_TICK = HapticFeedbackConstants.SEGMENT_FREQUENT_TICK;
  static final int DRAG_START = HapticFeedbackConstants.DRAG_START;
  static final int CLOCK_TICK = HapticFeedbackConstants.CLOCK_TICK;
  static final int CONTEXT_CLICK = HapticFeedbackConstants.CONTEXT_CLICK;

  /**
   * Stands in for HapticFeedbackConstants.LONG_PRESS, which is 0 and would
   * otherwise read as "no stock constant".
   */
  public static final int LONG_PRESS_MARK = -100;

  /** Upper bound on the length of a single pulse, in ms. */
  public static final int MAX_PULSE_MS = 20;

  /**
   * Every HapticEvent needs an entry; the executor and profile manager use of(event) without a
   * null check.
   */
  private static final Map<HapticEvent, HapticPattern> ALL = new EnumMap<>(HapticEvent.class);

  static {
    // Arguments: stock constant, since SDK, older constant, primitives
    // {id, 0-100, delayMs}, predefined effect, pulse ms, pulse amplitude.
    // A stock constant of 0 leaves the verb to the waveform roads.

    put(HapticEvent.TAP, CONTEXT_CLICK, 23, CLOCK_TICK,
        p(TICK, 60, 0), E_TICK, 10, 90);

    // PRIMARY: firmer physical acknowledgement for explicit primary actions.
    put(HapticEvent.PRIMARY, VIRTUAL_KEY, 5, VIRTUAL_KEY, p(CLICK, 70, 0),
        E_CLICK, 14, 130);

    // TOGGLE: ON pairs a tick with a click; OFF stays lower so the two
    // states cannot be mistaken.
    put(HapticEvent.TOGGLE_ON, TOGGLE_ON, 34, VIRTUAL_KEY,
        p(TICK, 70, 0, CLICK, 60, 40), E_CLICK, 14, 120);
    put(HapticEvent.TOGGLE_OFF, TOGGLE_OFF, 34, CLOCK_TICK,
        p(LOW_TICK, 70, 0), E_TICK, 12, 80);

    // SELECTION: a small mark, not a click.
    put(HapticEvent.SELECTION, SEGMENT_FREQUENT_TICK, 34, CLOCK_TICK,
        p(LOW_TICK, 40, 0), E_TICK, 8, 60);

    put(HapticEvent.NAVIGATION, GESTURE_END, 30, CLOCK_TICK,
        p(LOW_TICK, 60, 0), E_TICK, 10, 80);

    // Outcome.
    put(HapticEvent.SUCCESS, CONFIRM, 30, 0, p(TICK, 60, 0, CLICK, 80, 90),
        E_CLICK, 16, 140);
    put(HapticEvent.ERROR, REJECT, 30, 0,
        p(CLICK, 70, 0, CLICK, 70, 80), E_DOUBLE, 18, 150);
    // A stock and older constant of 0 means this verb never takes the SYSTEM road.
    put(HapticEvent.WARNING, 0, 0, 0,
        p(TICK, 80, 0, CLICK, 70, 110), E_DOUBLE, 18, 130);

    // Call.
    put(HapticEvent.CALL_CONNECTED, 0, 0, 0,
        p(TICK, 50, 0, CLICK, 80, 70), E_CLICK, 16, 140);
    put(HapticEvent.CALL_ENDED, 0, 0, 0,
        p(CLICK, 80, 0, QUICK_FALL, 40, 60), E_HEAVY, 18, 160);

    // Ambient AI and messaging.
    put(HapticEvent.AI_LISTENING, 0, 0, 0,
        p(LOW_TICK, 60, 0, TICK, 60, 60), E_CLICK, 12, 100);
    put(HapticEvent.AI_SPEAKING, 0, 0, 0,
        p(TICK, 50, 0), E_TICK, 10, 80);
    put(HapticEvent.AI_THINKING, 0, 0, 0,
        p(LOW_TICK, 40, 0, LOW_TICK, 40, 150, LOW_TICK, 40, 150), E_TICK, 8, 60);
    put(HapticEvent.MESSAGE, 0, 0, 0,
        p(TICK, 70, 0), E_TICK, 12, 100);

    // The mark keeps LONG_PRESS on the SYSTEM road at every level, where a raw 0 would read as no
    // constant.
    put(HapticEvent.LONG_PRESS, LONG_PRESS_MARK, 3, LONG_PRESS_MARK,
        p(CLICK, 80, 0), E_HEAVY, 18, 150);

    put(HapticEvent.DRAG, DRAG_START, 34, CLOCK_TICK,
        p(LOW_TICK, 40, 0), E_TICK, 8, 60);

    // Incoming call: the longest pattern and the highest rank.
    put(HapticEvent.INCOMING_CALL, 0, 0, 0,
        p(CLICK, 90, 0, CLICK, 90, 140, CLICK, 90, 700, CLICK, 90, 140), E_DOUBLE,
        20, 200);
  }

  private HapticPatternLibrary() {}

  public static HapticPattern of(HapticEvent event) {
    return ALL.get(event);
  }

  /**
   * Groups the flat list in threes: p(TICK, 70, 0, CLICK, 60, 40) gives {{7,70,0},{1,60,40}}. A
   * trailing partial triple is dropped.
   */
  private static int[][] p(int... flat) {
    int[][] out = new int[flat.length / 3][];
    for (int i = 0; i < out.length; i++) {
      out[i] = new int[] {flat[i * 3], flat[i * 3 + 1], flat[i * 3 + 2]};
    }
    return out;
  }

  private static void put(HapticEvent event, int constant, int since, int older, int[][] prims,
      int effect, int pulseMs, int pulseAmp) {
    // The pulse is stored as {durationMs, amplitude}, the order HapticExecutor reads it in.
    ALL.put(event, new HapticPattern(
        constant, since, older, prims, effect, new int[] {pulseMs, pulseAmp}));
  }
}
