/*
 * Holds a loaded drawable and, when run, sets it as the background of the activity's player
 * container.
 */
package app.player;

import android.graphics.drawable.Drawable;

import tv.norvator.htmlapp.FullscreenActivity;

/**
 * Shows a loaded poster as the player container's background (DrawableLoadListener).
 */
public final class PosterTask implements Runnable {
    public final FullscreenActivity activity;
    public final Drawable poster;

    public PosterTask(FullscreenActivity activity, Drawable poster) {
        this.activity = activity;
        this.poster = poster;
    }

    @Override
    public final void run() {
        // This changes a view, so it has to run on the UI thread. A null poster clears the
        // background.
        this.activity.binding.playerContainer.setBackground(this.poster);
    }
}
