/*
 * Broadcast receiver for HDMI audio plug events. It reads whether audio output is plugged in and
 * posts that to the activity's handler as an HdmiAudioTask. Intents with any other action are
 * ignored.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

public final class HdmiAudioReceiver extends BroadcastReceiver {
   public final FullscreenActivity activity;

   public HdmiAudioReceiver(FullscreenActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(intent, "intent");
      String action = intent.getAction();
      // The hash test is a cheap check done before the full string comparison.
      if(action != null && action.hashCode() == -469300177 && action.equals("android.media.action.HDMI_AUDIO_PLUG")) {
         boolean pluggedIn;
         // A missing extra reads as -1 and counts as unplugged, the same as 0. Only 1 means
         // plugged in.
         if(intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", -1) == 1) {
            pluggedIn = true;
         } else {
            pluggedIn = false;
         }

         FullscreenActivity host = this.activity;
         // The task runs on the handler's thread, not on the thread that delivers the broadcast.
         host.handler.post(new HdmiAudioTask(host, pluggedIn));
      }

   }
}
