package app.player;

import android.media.tv.TvView;

/**
 * Seeks the TvView's time-shifted playback (PlayerJsBridge.seekTo; ExoPlayer seeks through
 * SeekPlayerAction). mode 2 is a seek to an absolute time, any other a seek by time from now.
 */
public final class SeekTask implements Runnable {
    public final int time;
    public final int mode;
    public final PlayerImpl owner;

    public SeekTask(int time, int mode, PlayerImpl owner) {
        this.time = time;
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        TvView tvView = this.owner.tvView;
        if (tvView != null && this.owner.tuneId != -1) {
            tvView.timeShiftSeekTo(this.mode == 2 ? this.time : System.currentTimeMillis() + this.time);
        }
    }
}
