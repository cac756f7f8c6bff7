/*
 * Plays patterns through Robolectric's vibrator to check how HapticExecutor turns a pattern into
 * an effect for each road and how long it takes, and checks that HapticSettings' switch blocks
 * every event.
 */
package com.mitadex.agent.haptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.os.VibratorManager;

import com.mitadex.agent.haptics.HapticProfileManager.Road;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator.PrimitiveEffect;

/** The rules under the haptic jobs that read Android: effects and settings. */
@RunWith(RobolectricTestRunner.class)
public class HapticDeviceRulesTest {
  @Test
  public void effectScalesCompositionsAndCapsThePulse() {
    Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(VibratorManager.class)
        .getDefaultVibrator();
    // Each primitive row holds an id, a scale in percent and a delay in milliseconds, so 70
    // becomes 0.7f and 55 with 40 becomes 0.55f after 40 ms.
    HapticPattern shape = new HapticPattern(0, 0, 0,
        new int[][] {{HapticPatternLibrary.CLICK, 70, 0}, {HapticPatternLibrary.TICK, 55, 40}}, 0,
        new int[] {35, 128});
    vibrator.vibrate(HapticExecutor.effect(shape, Road.COMPOSITION));
    assertEquals(Arrays.asList(new PrimitiveEffect(HapticPatternLibrary.CLICK, 0.7f, 0),
        new PrimitiveEffect(HapticPatternLibrary.TICK, 0.55f, 40)),
        shadowOf(vibrator).getPrimitiveSegmentsInPrimitiveEffects());
    // On the PULSE road the same shape plays as a single pulse, and its length is capped at
    // MAX_PULSE_MS.
    vibrator.vibrate(HapticExecutor.effect(shape, Road.PULSE));
    assertEquals(HapticPatternLibrary.MAX_PULSE_MS, shadowOf(vibrator).getMilliseconds());
    // The length comes from the primitive rows alone: 80 for this shape and 1060 for
    // INCOMING_CALL, which is the span the gate test uses for a call.
    assertEquals(80, HapticExecutor.length(shape.primitives));
    assertEquals(1060,
        HapticExecutor.length(HapticPatternLibrary.of(HapticEvent.INCOMING_CALL).primitives));
  }

  @Test
  public void switchHoldsEvenACall() {
    // Power saving, which lets only a call through, is met by the job tests in MainActivityTest.
    HapticSettings settings = new HapticSettings(RuntimeEnvironment.getApplication());
    // Power saving still lets a call through, but the switch turned off blocks every event.
    settings.enable(false);
    assertFalse(settings.allowed(HapticEvent.INCOMING_CALL));
  }
}
