/*
 * Lazy factory for the activity's system listeners. kind 0 builds an HdmiAudioReceiver and any
 * other kind builds a NetworkStateCallback, with a new object for each invoke call.
 */
package app.player;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tv.norvator.htmlapp.FullscreenActivity;

public final class ReceiverFactory extends Lambda implements Function0 {
   public final int kind;
   public final FullscreenActivity activity;

   public ReceiverFactory(FullscreenActivity activity, int kind) {
      // Arity 0 matches the no-argument invoke of Function0.
      super(0);
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      FullscreenActivity activity = this.activity;
      switch (kind) {
         case 0:
            return new HdmiAudioReceiver(activity);
         default:
            return new NetworkStateCallback(activity);
      }
   }
}
