/*
 * Runnable that performs one command chosen by mode. Mode 0 sets the owner's tune id to -1 and
 * resets the TvView; 2 resumes time-shift playback; 3 pauses it; 1 sends a "reconnectStream"
 * player event through the activity. Any other mode also pauses. The TvView commands are skipped
 * when the owner has no TvView.
 */
package app.player;

import android.media.tv.TvView;

import kotlin.jvm.internal.Intrinsics;

public final class TvViewCommandTask
        implements Runnable {
    public final int mode;
    public final PlayerImpl owner;
    public TvViewCommandTask(PlayerImpl playerImpl, int mode) {
        this.mode = mode;
        this.owner = playerImpl;
    }

    public final void run() {
        int mode = this.mode;
        PlayerImpl playerImpl = this.owner;
        TvView tvView;
        switch (mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(playerImpl, "this$0");
                // The tune id becomes -1 even when there is no TvView to reset.
                playerImpl.tuneId = -1;
                tvView = playerImpl.tvView;
                if (tvView != null) {
                    tvView.reset();
                }
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(playerImpl, "this$0");
                tvView = playerImpl.tvView;
                if (tvView != null) {
                    tvView.timeShiftPause();
                }
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(playerImpl, "this$0");
                tvView = playerImpl.tvView;
                if (tvView != null) {
                    tvView.timeShiftResume();
                }
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(playerImpl, "this$0");
                // Mode 1 does not use the TvView; the event carries the owner's player name and a
                // null payload.
                playerImpl.activity.sendPlayerEvent(playerImpl.playerName, "reconnectStream", null);
                return;
            }
            // Unlisted modes leave the switch and reach the pause below, which has the same effect
            // as mode 3.
            default:
        }
        Intrinsics.checkNotNullParameter(playerImpl, "this$0");
        tvView = playerImpl.tvView;
        if (tvView != null) {
            tvView.timeShiftPause();
        }
    }
}
