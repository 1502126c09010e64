/*
 * Connectivity callback that passes network changes to the activity's handler as FullscreenTask
 * codes. onAvailable posts code 8 and onUnavailable posts code 7.
 */
package app.player;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
   public final FullscreenActivity activity;

   public NetworkStateCallback(FullscreenActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onAvailable(Network network) {
      Intrinsics.checkNotNullParameter(network, "network");
      FullscreenActivity host = this.activity;
      // Posting runs the task on the handler's thread instead of the thread that delivers the
      // callback.
      host.handler.post(new FullscreenTask(host, 8));
   }

   @Override
   public final void onUnavailable() {
      FullscreenActivity host = this.activity;
      // No network is passed here, so only the code tells the task what happened.
      host.handler.post(new FullscreenTask(host, 7));
   }
}
