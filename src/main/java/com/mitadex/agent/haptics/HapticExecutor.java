/*
 * Plays one event on a road the profile already chose. The gate first decides whether the event
 * may fire now. SYSTEM feedback is then posted to the main thread on a view, while waveform roads
 * are built and played on a dedicated "haptics" handler thread. Vibration, cancel and close share
 * that worker, so a cancel posted after a play runs after it, and close must come last because it
 * quits the thread.
 */
package com.mitadex.agent.haptics;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Turns a verb into motion. Owns the worker thread, the priority gate and the
 * vibrator.
 */
public final class HapticExecutor {
  private final Vibrator vibrator;
  private final HandlerThread thread;
  private final Handler worker;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final HapticGate gate = new HapticGate();

  public HapticExecutor(Vibrator vibrator) {
    this.vibrator = vibrator;
    this.thread = new HandlerThread("haptics");
    this.thread.start();
    this.worker = new Handler(this.thread.getLooper());
  }

  /**
   * Play {@code event} on {@code road}. Returns the road actually used — NONE
   * when the road was NONE or the gate suppressed it — so the bridge can tell a
   * caller whether anything was played.
   */
  public HapticProfileManager.Road play(HapticEvent event, HapticProfileManager.Road road,
      @Nullable View anchor) {
    HapticPattern shape = HapticPatternLibrary.of(event);
    // The gate needs how long the event holds the motor: for a composition, length adds each delay
    // plus 20 ms, so SUCCESS gives (0+20)+(90+20) = 130 ms; every other road counts as 3 × 20 = 60
    // ms.
    int duration = road == HapticProfileManager.Road.COMPOSITION ?
        length(shape.primitives) :
        HapticPatternLibrary.MAX_PULSE_MS * 3;
    if (road == HapticProfileManager.Road.NONE ||
        !this.gate.pass(event, SystemClock.uptimeMillis(), duration)) {
      return HapticProfileManager.Road.NONE;
    }

    if (road == HapticProfileManager.Road.SYSTEM) {
      // constantFor picks the newer or older stock constant for this SDK, and the profile only
      // chooses SYSTEM when that value is non-zero.
      int constant = shape.constantFor(Build.VERSION.SDK_INT);
      // The view may have been detached by the time this runs.
      this.main.post(() -> {
        if (anchor != null && anchor.isAttachedToWindow()) {
          // HapticFeedbackConstants.LONG_PRESS is 0, which would read as no constant, so the
          // library stores -100 and it is mapped back here.
          anchor.performHapticFeedback(constant == HapticPatternLibrary.LONG_PRESS_MARK ?
              HapticFeedbackConstants.LONG_PRESS :
              constant);
        }
      });
      return road;
    }

    this.worker.post(() -> {
      // A vibrator failure is silence, not a crash.
      try {
        VibrationEffect effect = effect(shape, road);
        // An incoming call plays with ringtone usage; every other event uses touch or sonification
        // usage.
        if (effect != null) vibrate(effect, event == HapticEvent.INCOMING_CALL);
      } catch (RuntimeException ignored) {}
    });
    return road;
  }

  @Nullable
  static VibrationEffect effect(HapticPattern shape, HapticProfileManager.Road road) {
    if (road == HapticProfileManager.Road.COMPOSITION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      VibrationEffect.Composition composition = VibrationEffect.startComposition();
      for (int[] item : shape.primitives) {
        // Amplitude is stored as 0-100 and scaled to the 0-1 float the composition takes, so 70
        // becomes 0.7f, and item[2] is the delay before the primitive.
        composition.addPrimitive(item[0], item[1] / 100f, item[2]);
      }
      return composition.compose();
    }

    if (road == HapticProfileManager.Road.PREDEFINED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return VibrationEffect.createPredefined(shape.effect);
    }

    if (road == HapticProfileManager.Road.PULSE) {
      // The pulse length is capped at MAX_PULSE_MS, so a 20 ms pulse is the longest, and the
      // amplitude is passed as stored on the 0-255 scale.
      return VibrationEffect.createOneShot(Math.min(shape.pulse[0], HapticPatternLibrary.MAX_PULSE_MS),
          shape.pulse[1]);
    }

    return null;
  }

  private void vibrate(VibrationEffect effect, boolean call) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.vibrator.vibrate(effect, VibrationAttributes.createForUsage(
          call ? VibrationAttributes.USAGE_RINGTONE : VibrationAttributes.USAGE_TOUCH));
    } else {
      @SuppressWarnings("deprecation")
      AudioAttributes attrs = new AudioAttributes.Builder()
          .setUsage(call ? AudioAttributes.USAGE_NOTIFICATION_RINGTONE : AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build();
      this.vibrator.vibrate(effect, attrs);
    }
  }

  static int length(int[][] list) {
    int total = 0;
    for (int[] it : list) total += it[2] + 20;
    return total;
  }

  public void cancel() {
    this.gate.clear();
    // Clearing the gate lifts dominance but keeps each event's refractory gap, and the cancel is
    // posted so it runs after vibrations already queued.
    if (this.vibrator != null) this.worker.post(this.vibrator::cancel);
  }

  public void close() {
    cancel();
    this.thread.quitSafely();
  }
}
