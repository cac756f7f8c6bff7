/*
 * Each test first sets the shadow vibrator and power state, then calls start, because the plugin
 * reads the device only once. A call posts a JSON message with a fresh callback id, then idles the
 * plugin thread and the main looper. It parses the answer out of the last script the WebView
 * evaluated. Vibrations sent to the haptics worker thread reach the shadow vibrator only after
 * that thread is idled as well.
 */
package com.mitadex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.VibratorManager;
import android.view.HapticFeedbackConstants;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;
import com.mitadex.agent.haptics.HapticEvent;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as the launcher does and speaks to Capacitor's bridge as native-bridge.js does:
 * one test per job of the HapticEngine plugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {
  /**
   * Kept so tests can drive the lifecycle further, as pause, stop and destroy do in the last test.
   */
  private ActivityController<MainActivity> app;
  /**
   * The bridge's WebView, whose shadow holds the registered JavaScript interface and the last
   * script evaluated.
   */
  private WebView webView;
  /**
   * Counts calls so each one gets a new callback id; call checks that the answer carries it.
   */
  private int calls;

  /** Robolectric has no ServiceWorkerController, which the bridge asks for at start. */
  @Implements(ServiceWorkerController.class)
  public static class ShadowServiceWorkerController {
    @Implementation
    protected static ServiceWorkerController getInstance() {
      // A new stub on every call, with null worker settings and a client setter that ignores its
      // argument.
      return new ServiceWorkerController() {
        @Override
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
          return null;
        }

        @Override
        public void setServiceWorkerClient(ServiceWorkerClient client) {}
      };
    }
  }

  /**
   * The default vibrator's shadow serves both ways: tests set motor features on it and read back
   * what was played.
   */
  private static ShadowVibrator vibrator() {
    return shadowOf(RuntimeEnvironment.getApplication().getSystemService(VibratorManager.class)
        .getDefaultVibrator());
  }

  /** A motor that composes the four primitives, with amplitude control. */
  private static void richMotor() {
    // Amplitude control is what lets a pattern fall back to a pulse, as the road order in
    // HapticRulesTest shows.
    vibrator().setHasAmplitudeControl(true);
    List<Integer> primitives = Arrays.asList(VibrationEffect.Composition.PRIMITIVE_CLICK,
        VibrationEffect.Composition.PRIMITIVE_QUICK_FALL, VibrationEffect.Composition.PRIMITIVE_TICK,
        VibrationEffect.Composition.PRIMITIVE_LOW_TICK);
    vibrator().setSupportedPrimitives(primitives);
    // 12 ms per primitive is within the per-primitive cap, since HapticRulesTest already composes
    // with 20 ms primitives.
    for (int primitive : primitives) vibrator().setPrimitiveDurations(primitive, 12);
  }

  /** Builds MainActivity; the device must be set before, since the plugin probes it once. */
  private void start() {
    // Gives the bridge a current WebView package to read when it starts.
    PackageInfo webViewPackage = new PackageInfo();
    webViewPackage.packageName = "com.google.android.webview";
    webViewPackage.versionName = "130.0.0.0";
    ShadowWebView.setCurrentWebViewPackage(webViewPackage);
    // setup drives the activity through create, start and resume, so the plugin is loaded and has
    // probed the device before the first call.
    this.app = Robolectric.buildActivity(MainActivity.class).setup();
    this.webView = this.app.get().getBridge().getWebView();
  }

  /** Lets the newest live thread of this name, this test's, run what was posted to it. */
  private static HandlerThread idle(String name) {
    // Older tests may leave live threads with the same name in this JVM, so the highest thread id
    // marks the one this test started.
    HandlerThread newest = null;
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.getName().equals(name) && t.isAlive() && (newest == null || t.getId() > newest.getId())) {
        newest = (HandlerThread) t;
      }
    }
    // Throws if no live thread has the name, so it must run after something has started that
    // thread.
    shadowOf(newest.getLooper()).idle();
    return newest;
  }

  /** Posts HapticEngine.method(options) and returns the answer the bridge sends to the page. */
  private JSONObject call(String method, String options) throws Exception {
    // Ids go up by one per call, so a stale answer from an earlier call fails the check below.
    String id = String.valueOf(++this.calls);
    ((MessageHandler) shadowOf(this.webView).getJavascriptInterface("androidBridge")).postMessage(
        "{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"HapticEngine\"," +
        "\"methodName\":\"" + method + "\",\"options\":" + options + "}");
    // The plugin runs on the CapacitorPlugins thread, and its answer reaches the WebView through
    // the main looper, so both must be idled in this order.
    idle("CapacitorPlugins");
    shadowOf(Looper.getMainLooper()).idle();
    String js = shadowOf(this.webView).getLastEvaluatedJavascript();
    // The answer is the one argument of the evaluated script call, so the text after the first '('
    // minus the final ')' is the JSON.
    JSONObject answer = new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1));
    assertEquals(id, answer.getString("callbackId"));
    return answer;
  }

  private String play(String event) throws Exception {
    JSONObject answer = call("play", "{\"event\":\"" + event + "\"}");
    // Returns the road on success and the error message on failure, so tests compare one string
    // either way.
    return answer.getBoolean("success") ? answer.getJSONObject("data").getString("road") :
        answer.getJSONObject("error").getString("message");
  }

  @Test
  public void playTakesTheRoadTheDeviceReaches() throws Exception {
    richMotor();
    start();
    // Lower case "tap" still resolves to TAP, and the SYSTEM road plays it as CONTEXT_CLICK on the
    // decor view.
    assertEquals("SYSTEM", play("tap"));
    assertEquals(HapticFeedbackConstants.CONTEXT_CLICK,
        shadowOf(this.app.get().getWindow().getDecorView()).lastHapticFeedbackPerformed());
    assertEquals("COMPOSITION", play("INCOMING_CALL"));
    // The composition runs on the haptics worker, so that thread is idled before the vibrator is
    // read.
    idle("haptics");
    assertEquals(4, vibrator().getPrimitiveSegmentsInPrimitiveEffects().size());
    assertEquals(VibrationAttributes.USAGE_RINGTONE,
        ((VibrationAttributes) vibrator().getVibrationAttributesFromLastVibration()).getUsage());
    // An unknown name and a missing event are both rejected with the same message.
    assertEquals("unknown haptic event", play("BUZZ"));
    assertEquals("unknown haptic event", call("play", "{}").getJSONObject("error").getString("message"));
  }

  @Test
  public void playWithoutPrimitivesFallsToPredefinedAndPowerSavingHoldsAllButACall() throws Exception {
    // Power saving is set before start, so the plugin sees it from its first call.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class))
        .setIsPowerSaveMode(true);
    start();
    // WARNING is held back by power saving.
    assertEquals("NONE", play("WARNING"));
    // richMotor is not called, so the vibrator has no primitives, and the call falls back to a
    // predefined effect while power saving still lets it through.
    assertEquals("PREDEFINED", play("INCOMING_CALL"));
  }

  @Test
  public void enableSwitchesPlayOffAndAnOmittedFlagBackOn() throws Exception {
    richMotor();
    start();
    // Turns play off, so the next SUCCESS takes no road at all.
    assertTrue(call("enable", "{\"on\":false}").getBoolean("success"));
    assertEquals("NONE", play("SUCCESS"));
    // No "on" flag counts as on, so this switches play back on.
    call("enable", "{}");
    assertEquals("SYSTEM", play("SUCCESS"));
  }

  @Test
  public void cancelLetsALowerVerbPlayAtOnce() throws Exception {
    richMotor();
    start();
    assertEquals("COMPOSITION", play("INCOMING_CALL"));
    // The gate holds a TAP that comes while the higher-ranked call is still playing.
    assertEquals("NONE", play("TAP"));
    // Cancel clears the gate and stops the vibrator through the worker, so the same TAP can play
    // right after.
    assertTrue(call("cancel", "{}").getBoolean("success"));
    idle("haptics");
    assertTrue(vibrator().isCancelled());
    assertEquals("SYSTEM", play("TAP"));
  }

  @Test
  public void capabilitiesReportTheDeviceAndEveryRoad() throws Exception {
    richMotor();
    start();
    JSONObject caps = call("capabilities", "{}").getJSONObject("data");
    assertEquals(Build.MANUFACTURER, caps.getString("maker"));
    assertEquals(Build.MODEL, caps.getString("model"));
    // The reported level is the API level the test runs at, expected here as 35.
    assertEquals(35, caps.getInt("sdk"));
    assertTrue(caps.getBoolean("vibrator"));
    assertTrue(caps.getBoolean("amplitude"));
    assertEquals("rich", caps.getString("profile"));
    assertTrue(caps.getBoolean("touchFeedback"));
    assertEquals(4, caps.getJSONArray("primitives").length());
    // Entries join a primitive's id and its duration, so the 12 ms from richMotor shows up in
    // every entry.
    assertTrue(caps.getJSONArray("primitives").toString().contains("\"7:12\""));
    assertEquals("SYSTEM", caps.getJSONObject("roads").getString("TAP"));
    assertEquals("COMPOSITION", caps.getJSONObject("roads").getString("WARNING"));
    // Every HapticEvent gets a road, even one that resolves to NONE.
    assertEquals(HapticEvent.values().length, caps.getJSONObject("roads").length());
  }

  @Test
  public void leavingTheForegroundCancelsAndDestructionStopsTheWorker() throws Exception {
    richMotor();
    start();
    assertEquals("COMPOSITION", play("WARNING"));
    idle("haptics");
    assertFalse(vibrator().isCancelled());
    // Pausing posts a cancel to the worker, which shows only once that thread is idled.
    this.app.pause();
    HandlerThread worker = idle("haptics");
    assertTrue(vibrator().isCancelled());
    this.app.stop().destroy();
    // Destroy ends the worker thread, and join waits up to a second for it to finish.
    worker.join(1000);
    assertFalse(worker.isAlive());
  }
}
