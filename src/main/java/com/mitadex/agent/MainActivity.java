/*
 * Builds the Capacitor bridge activity with the app's HapticEngine plugin added, so the page can
 * reach that plugin from its first load.
 */
package com.mitadex.agent;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.mitadex.agent.haptics.HapticEnginePlugin;

public class MainActivity extends BridgeActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A plugin of the app's own is registered before the bridge is built in super.onCreate.
    registerPlugin(HapticEnginePlugin.class);
    super.onCreate(savedInstanceState);
  }
}
