package app.player;

import android.graphics.drawable.Drawable;

import imageengine.LoadException;
import imageload.LoadListener;
import tasks.IndexedTask;

import tv.norvator.htmlapp.FullscreenActivity;

/**
 * Posts a loaded drawable to the activity's handler as IndexedTask 25. Both callbacks return true.
 */
public final class DrawableLoadListener implements LoadListener {
   public final FullscreenActivity activity;

   public DrawableLoadListener(String posterUrl, FullscreenActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onReady(Object resource) {
      Drawable drawable = (Drawable)resource;
      FullscreenActivity this_ = this.activity;
      this_.handler.post(new IndexedTask(25, this_, drawable));
      return true;
   }

   /**
    * Nothing is posted on failure, so the container keeps the background it already has.
    */
   @Override
   public final boolean onFailed(LoadException error) {
      return true;
   }
}
