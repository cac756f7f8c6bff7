/*
 * Checks the plain-Java rules on plain HapticCapabilities objects without an Android host. These
 * cover which road an event takes, the profile name, whether compose and predefined effects are
 * supported, fallback feedback constants, the gate's gaps and ranking, and how event names are
 * parsed. The profile manager reads the capabilities it holds live, so tests change fields after
 * building it.
 */
package com.mitadex.agent.haptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Vibrator;
import android.view.HapticFeedbackConstants;

import com.mitadex.agent.haptics.HapticProfileManager.Road;

import java.util.Locale;

import org.junit.Test;

/** The rules under the haptic jobs that need no Android host. */
public class HapticRulesTest {
  /**
   * A motor at the given API level with empty primitive and effect maps, so each test adds only
   * what it needs.
   */
  private static HapticCapabilities motor(int sdk, boolean amplitude) {
    HapticCapabilities caps = new HapticCapabilities();
    caps.vibrator = true;
    caps.sdk = sdk;
    caps.amplitude = amplitude;
    return caps;
  }

  @Test
  public void profileTakesTheFirstReachableRoad() {
    HapticCapabilities caps = motor(33, true);
    HapticProfileManager profile = new HapticProfileManager(caps);
    // Added after the manager is built, which works only because it reads the capabilities live.
    caps.primitives.put(HapticPatternLibrary.CLICK, 20);
    caps.primitives.put(HapticPatternLibrary.TICK, 20);
    assertEquals(Road.SYSTEM, profile.road(HapticEvent.TAP));
    // The roads are tried in order: SYSTEM for TAP, then COMPOSITION, PREDEFINED, PULSE and NONE
    // for WARNING as each feature is taken away.
    assertEquals(Road.COMPOSITION, profile.road(HapticEvent.WARNING));
    caps.primitives.clear();
    assertEquals(Road.PREDEFINED, profile.road(HapticEvent.WARNING));
    // An explicit NO for E_DOUBLE is what removes the predefined road for WARNING.
    caps.effects.put(HapticPatternLibrary.E_DOUBLE, Vibrator.VIBRATION_EFFECT_SUPPORT_NO);
    assertEquals(Road.PULSE, profile.road(HapticEvent.WARNING));
    caps.amplitude = false;
    // A pulse needs amplitude control, so without it no road is left.
    assertEquals(Road.NONE, profile.road(HapticEvent.WARNING));
    caps.vibrator = false;
    // With no vibrator every event, even a SYSTEM one, resolves to NONE.
    for (HapticEvent e : HapticEvent.values()) assertEquals(Road.NONE, profile.road(e));
  }

  @Test
  public void profileNameFollowsTheRichestVocabulary() {
    // The name follows the richest feature present: basic, then amplitude, crisp when E_CLICK says
    // YES, and rich with CLICK and TICK primitives.
    HapticCapabilities caps = motor(31, false);
    HapticProfileManager profile = new HapticProfileManager(caps);
    assertEquals("basic", profile.name());
    caps.amplitude = true;
    assertEquals("amplitude", profile.name());
    caps.effects.put(HapticPatternLibrary.E_CLICK, Vibrator.VIBRATION_EFFECT_SUPPORT_YES);
    assertEquals("crisp", profile.name());
    caps.primitives.put(HapticPatternLibrary.CLICK, 10);
    caps.primitives.put(HapticPatternLibrary.TICK, 10);
    assertEquals("rich", profile.name());
    caps.vibrator = false;
    // No vibrator overrides everything else and gives "none".
    assertEquals("none", profile.name());
  }

  @Test
  public void canComposeNeedsApi30AndEveryPrimitiveReportedAndShort() {
    // Only each row's first element, the primitive id, is needed to check support.
    int[][] clickTick = {{HapticPatternLibrary.CLICK}, {HapticPatternLibrary.TICK}};
    HapticCapabilities caps = motor(29, false);
    caps.primitives.put(HapticPatternLibrary.CLICK, 0);
    caps.primitives.put(HapticPatternLibrary.TICK, 0);
    // Below API 30 composing is refused even when the primitives are reported.
    assertFalse(caps.canCompose(clickTick));
    caps.sdk = 30;
    assertTrue(caps.canCompose(clickTick));
    // An empty pattern is refused, and so is any primitive the device did not report.
    assertFalse(caps.canCompose(new int[0][]));
    assertFalse(caps.canCompose(new int[][] {{HapticPatternLibrary.LOW_TICK}}));
    caps.primitives.put(HapticPatternLibrary.TICK, HapticProfileManager.MAX_PRIMITIVE_MS);
    assertTrue(caps.canCompose(clickTick));
    // A duration equal to MAX_PRIMITIVE_MS passes, and one over it fails.
    caps.primitives.put(HapticPatternLibrary.TICK, HapticProfileManager.MAX_PRIMITIVE_MS + 1);
    assertFalse(caps.canCompose(clickTick));
  }

  @Test
  public void canEffectRefusesOnlyAnExplicitNo() {
    HapticCapabilities caps = motor(28, false);
    // Below API 29 no effect is allowed, and from 29 an effect with no entry in the map counts as
    // supported.
    assertFalse(caps.canEffect(HapticPatternLibrary.E_CLICK));
    caps.sdk = 29;
    assertTrue(caps.canEffect(HapticPatternLibrary.E_CLICK));
    // Only a negative id or an explicit NO is refused.
    assertFalse(caps.canEffect(-1));
    caps.effects.put(HapticPatternLibrary.E_CLICK, Vibrator.VIBRATION_EFFECT_SUPPORT_NO);
    assertFalse(caps.canEffect(HapticPatternLibrary.E_CLICK));
  }

  @Test
  public void constantForFallsBackToTheOlderConstant() {
    HapticPattern toggleOff = HapticPatternLibrary.of(HapticEvent.TOGGLE_OFF);
    // TOGGLE_OFF needs API 34, so API 33 falls back to CLOCK_TICK.
    assertEquals(HapticFeedbackConstants.TOGGLE_OFF, toggleOff.constantFor(34));
    assertEquals(HapticFeedbackConstants.CLOCK_TICK, toggleOff.constantFor(33));
    // At API 29 SUCCESS has no constant, so the method returns 0.
    assertEquals(0, HapticPatternLibrary.of(HapticEvent.SUCCESS).constantFor(29));
    // Below API 23 TAP's CONTEXT_CLICK is missing, so the older constant must be one that exists.
    assertEquals(HapticFeedbackConstants.CLOCK_TICK,
        HapticPatternLibrary.of(HapticEvent.TAP).constantFor(22));
    // Every event must have a pattern, since the lookup feeds every road.
    for (HapticEvent e : HapticEvent.values()) assertNotNull(e.name(), HapticPatternLibrary.of(e));
  }

  @Test
  public void gateKeepsGapsAndRank() {
    HapticGate gate = new HapticGate();
    // The arguments are event, time and playing length. The 300 ms SUCCESS at 0 holds a TAP at
    // 100, while the higher-ranked ERROR passes.
    assertTrue(gate.pass(HapticEvent.SUCCESS, 0, 300));
    assertFalse(gate.pass(HapticEvent.TAP, 100, 0));
    assertTrue(gate.pass(HapticEvent.ERROR, 100, 0));
    assertFalse(gate.pass(HapticEvent.TAP, 139, 0));
    // After ERROR at 100 a TAP is refused at 139 and passes at 140; a second TAP 59 ms after that
    // is refused.
    assertTrue(gate.pass(HapticEvent.TAP, 140, 0));
    assertFalse(gate.pass(HapticEvent.TAP, 199, 0));
    assertTrue(gate.pass(HapticEvent.INCOMING_CALL, 200, 1060));
    gate.clear();
    // Once clear runs, a SELECTION passes during the call's 1060 ms span.
    assertTrue(gate.pass(HapticEvent.SELECTION, 210, 0));
    // A second INCOMING_CALL at 1000 is still refused, so clear does not remove what keeps the
    // same event from repeating.
    assertFalse(gate.pass(HapticEvent.INCOMING_CALL, 1000, 1060));
  }

  @Test
  public void eventNamesAreTrimmedAndCaseFoldedInTheRootLocale() {
    Locale before = Locale.getDefault();
    // The Turkish locale upper-cases i to a dotted capital I, so a name folded with the default
    // locale would not match AI_LISTENING.
    Locale.setDefault(new Locale("tr"));
    try {
      assertEquals(HapticEvent.AI_LISTENING, HapticEvent.of(" ai_listening "));
    } finally {
      Locale.setDefault(before);
    }
    // Null and unknown names both give null instead of throwing.
    assertNull(HapticEvent.of(null));
    assertNull(HapticEvent.of("BUZZ"));
  }
}
