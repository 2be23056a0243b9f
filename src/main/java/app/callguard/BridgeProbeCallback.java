/*
 * Logs the value handed to this WebView callback, cast to String, under a bridge-probe tag.
 */
package app.callguard;

import android.util.Log;
import android.webkit.ValueCallback;

public final class BridgeProbeCallback implements ValueCallback {
  @Override
  public final void onReceiveValue(Object obj) {
    Log.i("LanrodorWebUi", "BRIDGE_PROBE=" + ((String) obj));
  }
}
