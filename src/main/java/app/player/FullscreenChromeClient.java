/*
 * Chrome client that finishes the host activity when page script closes the WebView's window.
 */
package app.player;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

public final class FullscreenChromeClient extends WebChromeClient {
   public final FullscreenActivity activity;

   public FullscreenChromeClient(FullscreenActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCloseWindow(WebView view) {
      Intrinsics.checkNotNullParameter(view, "view");
      this.activity.finish();
   }
}
