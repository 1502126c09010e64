/*
 * Runnable that records on the activity the name of a callback that is called later. The literal
 * string "undefined" clears the chosen slot to null instead of being stored. The slot is fixed at
 * construction.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

/**
 * Stores a callback name on the activity. field selects the slot: 0 is eventCallback, 1 is
 * keyCallback, and any other value is keyUpCallback.
 */
public final class CallbackSetter implements Runnable {
   /**
    * Any value other than 0 or 1, including a negative one, takes the default branch and writes
    * keyUpCallback.
    */
   public final int field;
   public final FullscreenActivity activity;
   public final String callback;

   public CallbackSetter(FullscreenActivity activity, String callback, int field) {
      this.field = field;
      this.activity = activity;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch (this.field) {
         case 0: {
            FullscreenActivity target = this.activity;
            Intrinsics.checkNotNullParameter(target, "this$0");
            String value = this.callback;
            // A null callback throws here, before any slot is changed.
            Intrinsics.checkNotNullParameter(value, "$callback");
            String stored;
            // For example, "undefined" leaves eventCallback null, while "onEvent" is stored
            // unchanged.
            if(Intrinsics.areEqual("undefined",  value)) {
               stored = null;
            } else {
               stored = value;
            }

            target.eventCallback = stored;
            break;
         }
         case 1: {
            FullscreenActivity target = this.activity;
            Intrinsics.checkNotNullParameter(target, "this$0");
            String value = this.callback;
            Intrinsics.checkNotNullParameter(value, "$callback");
            String stored;
            // Same rule as slot 0, applied to keyCallback.
            if(Intrinsics.areEqual("undefined",  value)) {
               stored = null;
            } else {
               stored = value;
            }

            target.keyCallback = stored;
            break;
         }
         default: {
            FullscreenActivity target = this.activity;
            Intrinsics.checkNotNullParameter(target, "this$0");
            String value = this.callback;
            Intrinsics.checkNotNullParameter(value, "$callback");
            String stored;
            // Same rule again, applied to keyUpCallback.
            if(Intrinsics.areEqual("undefined",  value)) {
               stored = null;
            } else {
               stored = value;
            }

            target.keyUpCallback = stored;
            break;
         }
      }

   }
}
