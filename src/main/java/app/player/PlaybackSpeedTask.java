/*
 * Runnable that sets the time-shift playback speed of the owner's TvView to the stored value; for
 * example 2.0f requests double speed.
 */
package app.player;

import android.media.PlaybackParams;
import android.media.tv.TvView;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackSpeedTask
        implements Runnable {
    public final float speed;
    public final PlayerImpl owner;
    public PlaybackSpeedTask(PlayerImpl playerImpl, float speed) {
        this.owner = playerImpl;
        this.speed = speed;
    }

    public final void run() {
        float speed = this.speed;
        PlayerImpl playerImpl = this.owner;
        Intrinsics.checkNotNullParameter(playerImpl, "this$0");
        TvView tvView = playerImpl.tvView;
        // The TvView is read when the task runs. If the owner has none, the speed is dropped
        // without error and is not kept for later.
        if (tvView != null) {
            tvView.timeShiftSetPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        return;
    }
}
