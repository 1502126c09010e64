package app.player;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import kotlin.jvm.internal.Intrinsics;
import nl.wellaria.tnd.databinding.ActivityFullscreenBinding;
import nl.wellaria.tnd.R;

import tv.norvator.htmlapp.FullscreenActivity;

/**
 * Resets the player container, then either stops playback or starts it. The chosen player
 * controller is made visible or hidden at the end. When starting with a poster URL, it also begins
 * loading the poster image.
 */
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
      FullscreenActivity this_ = this.activity;
      Intrinsics.checkNotNullParameter(this_, "this$0");
      // The ARGB value is 0xFF000000, which is opaque black. It is set before any poster load
      // starts.
      ColorDrawable target = new ColorDrawable(-16777216);
      ActivityFullscreenBinding b = this_.binding;
      if (b == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         throw null;
      }
      ((FrameLayout) b.playerContainer).setBackground(target);
      // Cancels any earlier poster load and clears the field. After this, posterTarget only refers
      // to the load started by this run, if any.
      FutureTarget<Drawable> pendingTarget = this_.posterTarget;
      boolean vis = true;
      if(pendingTarget != null) {
         pendingTarget.cancel(true);
      }

      this_.posterTarget = null;
      PlayerImpl controller;
      // Stop path: task 6 is posted and playerHandler is hidden here. playerPiPHandler is hidden
      // at the end, because vis is false.
      if(!this.startPlayback) {
         this_.handler.post(new FullscreenTask(this_, 6));
         PlayerImpl playerHandler = this_.playerHandler;
         if(playerHandler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
            throw null;
         }
         vis = false;
         playerHandler.setVisible(false);
         controller = this_.playerPiPHandler;
         if(controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
            throw null;
         }
      } else {
         String posterUrl = this.posterUrl;
         // A null or empty URL skips only the image load. The rest of the start sequence still
         // runs.
         if(posterUrl != null && posterUrl.length() != 0) {
            b = this_.binding;
            if(b == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }
            View view = (FrameLayout) b.playerContainer;
            // Requests a Drawable for the poster URL. The listener posts the result back to the
            // activity. Stored in posterTarget so the next run can cancel it with cancel(true).
            this_.posterTarget = Glide.with(view).load(posterUrl)
                  .listener(new DrawableLoadListener(posterUrl, this_)).submit();
         }

         PlayerImpl pipHandler = this_.playerPiPHandler;
         if(pipHandler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
            throw null;
         }
         // 4 is View.INVISIBLE: the view is hidden but keeps its layout space.
         pipHandler.playerView.setVisibility(4);
         b = this_.binding;
         if(b == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
         }
         ((MotionLayout) b.motionLayout).transitionToState(R.id.pip_active);
         controller = this_.playerHandler;
         if(controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
            throw null;
         }
      }

      // On the start path this shows playerHandler. On the stop path it hides playerPiPHandler.
      controller.setVisible(vis);
   }
}
