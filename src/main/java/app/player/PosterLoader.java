/*
 * Runnable that switches the player area between a stopped state and a starting state. Each run
 * paints the container black and cancels any poster download still pending. With startPlayback
 * false, it posts FullscreenTask 6 and hides both players. With startPlayback true, it may start a
 * Glide poster load, hides the picture-in-picture view, moves the motion layout to pip_active and
 * shows the main player.
 */
package app.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import kotlin.jvm.internal.Intrinsics;
import nl.wellaria.tnd.databinding.ActivityFullscreenBinding;
import nl.wellaria.tnd.R;

import tv.norvator.htmlapp.FullscreenActivity;

public final class PosterLoader implements Runnable {
   public final FullscreenActivity activity;
   public final boolean startPlayback;
   public final String posterUrl;

   public PosterLoader(FullscreenActivity activity, boolean startPlayback, String posterUrl) {
      this.activity = activity;
      this.startPlayback = startPlayback;
      this.posterUrl = posterUrl;
   }

   @Override
   public final void run() {
      FullscreenActivity activity = this.activity;
      Intrinsics.checkNotNullParameter(activity, "this$0");
      // The black background stays until a poster, if one was requested, comes back through
      // DrawableLoadListener.
      ColorDrawable target = new ColorDrawable(Color.BLACK);
      ActivityFullscreenBinding binding = activity.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         throw null;
      }
      binding.playerContainer.setBackground(target);
      FutureTarget<Drawable> pendingTarget = activity.posterTarget;
      boolean visible = true;
      // The request left by an earlier run is cancelled before this run decides what to show, so
      // that it does not finish after the state change.
      if(pendingTarget != null) {
         pendingTarget.cancel(true);
      }

      // The field is cleared even on the stop path, so a stopped player leaves no poster request
      // pending.
      activity.posterTarget = null;
      PlayerImpl controller;
      // Stop path: task 6 is posted and playerHandler is hidden here. playerPiPHandler is hidden
      // at the end, because visible is false.
      if(!this.startPlayback) {
         activity.handler.post(new FullscreenTask(activity, 6));
         PlayerImpl playerHandler = activity.playerHandler;
         if(playerHandler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
            throw null;
         }
         visible = false;
         playerHandler.setVisible(false);
         controller = activity.playerPiPHandler;
         if(controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
            throw null;
         }
      } else {
         String posterUrl = this.posterUrl;
         // A null or empty URL skips the download and leaves the black background in place.
         if(posterUrl != null && posterUrl.length() != 0) {
            binding = activity.binding;
            if(binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }
            View view = binding.playerContainer;
            // Requests a Drawable for the poster URL. The listener posts the result back to the
            // activity. Stored in posterTarget so the next run can cancel it with cancel(true).
            activity.posterTarget = Glide.with(view).load(posterUrl)
                  .listener(new DrawableLoadListener(posterUrl, activity)).submit();
         }

         PlayerImpl pipHandler = activity.playerPiPHandler;
         if(pipHandler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
            throw null;
         }
         // Only the PiP view is made invisible here, and its handler's setVisible is not called on
         // this path.
         pipHandler.playerView.setVisibility(View.INVISIBLE);
         binding = activity.binding;
         if(binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
         }
         // The motion layout transition runs even when no poster was requested.
         binding.motionLayout.transitionToState(R.id.pip_active);
         controller = activity.playerHandler;
         if(controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
            throw null;
         }
      }

      // On the start path, controller is playerHandler and visible is true, so the main player is
      // shown.
      controller.setVisible(visible);
   }
}
