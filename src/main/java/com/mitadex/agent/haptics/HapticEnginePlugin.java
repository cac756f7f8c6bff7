/*
 * Exposes the haptic engine to the web layer through four calls, play, enable, cancel and
 * capabilities, each forwarding to the one HapticManager built in load(). play parses the event
 * name, passes the activity's decor view as the anchor for stock feedback and reports the road
 * used. Pausing cancels vibration, and destruction closes the manager's worker thread.
 */
package com.mitadex.agent.haptics;

import android.view.View;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Map;

/**
 * The Capacitor bridge, reduced to thin forwarding over {@link HapticManager}.
 * A missing or mistyped event rejects the call instead of buzzing something wrong.
 */
@CapacitorPlugin(name = "HapticEngine")
public class HapticEnginePlugin extends Plugin {
  private HapticManager haptics;

  @Override
  public void load() {
  haptics = new HapticManager(getContext());
  }

  @PluginMethod
  public void play(PluginCall call) {
  // HapticEvent.of trims and upper-cases the name, so " tap " maps to TAP, while null or an
  // unknown name gives null.
  HapticEvent event = HapticEvent.of(call.getString("event"));

  if (event == null) {
  call.reject("unknown haptic event");
  return;
  }

  // Without an activity the anchor is null, and a SYSTEM-road event then performs nothing although
  // SYSTEM is still reported.
  View anchor = getActivity() == null ? null : getActivity().getWindow().getDecorView();
  HapticProfileManager.Road road = haptics.play(event, anchor);
  call.resolve(new JSObject().put("road", road.name()));
  }

  @PluginMethod
  public void enable(PluginCall call) {
  // A missing "on" defaults to true, and Boolean.TRUE.equals turns a null into false rather than
  // unboxing it.
  haptics.settings.enable(Boolean.TRUE.equals(call.getBoolean("on", true)));
  call.resolve();
  }

  @PluginMethod
  public void cancel(PluginCall call) {
  haptics.cancel();
  call.resolve();
  }

  @PluginMethod
  public void capabilities(PluginCall call) {
  HapticCapabilities caps = haptics.caps;
  JSObject roads = new JSObject();

  for (HapticEvent e : HapticEvent.values()) {
  roads.put(e.name(), haptics.profile.road(e).name());
  }

  JSArray primitives = new JSArray();
  // Each supported primitive is sent as an "id:durationMs" string, with a duration of 0 where the
  // SDK cannot report it.
  for (Map.Entry<Integer, Integer> p : caps.primitives.entrySet()) {
  primitives.put(p.getKey() + ":" + p.getValue());
  }

  call.resolve(
  new JSObject()
  .put("maker", caps.maker)
  .put("model", caps.model)
  .put("sdk", caps.sdk)
  .put("vibrator", caps.vibrator)
  .put("amplitude", caps.amplitude)
  .put("profile", haptics.profile.name())
  .put("touchFeedback", haptics.settings.touchOn())
  .put("primitives", primitives)
  .put("roads", roads));
  }

  // Stop pending and ongoing vibration when the app leaves the foreground.
  @Override
  protected void handleOnPause() {
  haptics.cancel();
  }

  @Override
  protected void handleOnDestroy() {
  haptics.close();
  }
}
