/*
 * Holds a seek position and, when run, sends it to the owner's TvView as a time-shift seek.
 */
package app.player;

import android.media.tv.TvView;

/**
 * Seeks the TvView's time-shifted playback of a tuned channel to the page's position
 * (PlayerJsBridge.seekTo; ExoPlayer seeks through SeekPlayerAction). kind is the task's number
 * among the player's tasks (2, seek).
 */
public final class SeekTask implements Runnable {
    public final int time;
    public final int kind;
    public final PlayerImpl owner;

    public SeekTask(int time, int kind, PlayerImpl owner) {
        this.time = time;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        TvView tvView = this.owner.tvView;
        // With no TvView, or with tuneId still -1, the seek is dropped, not kept for later. time
        // is widened from int to the long milliseconds that timeShiftSeekTo takes.
        if (tvView != null && this.owner.tuneId != -1) {
            tvView.timeShiftSeekTo(this.time);
        }
    }
}
