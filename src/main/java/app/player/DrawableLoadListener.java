/*
 * Glide request listener that passes a finished poster image back to the activity's handler thread
 * instead of letting Glide place it in a view.
 */
package app.player;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import tv.norvator.htmlapp.FullscreenActivity;

/**
 * Posts a loaded drawable to the activity's handler as a PosterTask. Both callbacks return true.
 */
public final class DrawableLoadListener implements RequestListener<Drawable> {
   public final FullscreenActivity activity;

   public DrawableLoadListener(String posterUrl, FullscreenActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
      FullscreenActivity activity = this.activity;
      // The drawable is posted rather than used here, so PosterTask handles the view on the
      // handler's thread.
      activity.handler.post(new PosterTask(activity, resource));
      return true;
   }

   @Override
   public final boolean onLoadFailed(@Nullable GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
      // Returning true marks the failure as handled, so Glide does not pass it to the target. No
      // task is posted.
      return true;
   }
}
