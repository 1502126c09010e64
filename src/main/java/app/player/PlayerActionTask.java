/*
 * Runnable that hands a caller-supplied action to one of the owner's playback objects when it
 * runs. Mode 0 gives the action the ExoPlayer, and any other mode gives it the
 * BitrateLimitedTrackSelector. In both cases nothing happens while that object is unset on the
 * owner.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import player.BitrateLimitedTrackSelector;

public final class PlayerActionTask
        implements Runnable {
    public final Function1 action;

    public final PlayerImpl owner;

    public final int mode;
    public PlayerActionTask(PlayerImpl playerImpl, Function1 action, int mode) {
        this.mode = mode;
        this.owner = playerImpl;
        this.action = action;
    }

    public final void run() {
        int mode = this.mode;
        Function1 action = this.action;
        PlayerImpl playerImpl = this.owner;
        switch (mode) {
            // The player is read at run time, not when the task was created, so the action sees
            // whichever ExoPlayer the owner holds at that moment.
            case 0: {
                Intrinsics.checkNotNullParameter(playerImpl, "this$0");
                Intrinsics.checkNotNullParameter(action, "$action");
                ExoPlayer player = playerImpl.exoPlayer;
                if (player != null) {
                    action.invoke(player);
                }
                return;
            }
            // Actions used with any non-zero mode must accept a BitrateLimitedTrackSelector, as
            // TrackOverrideClearer does; another argument type would fail inside the action.
            default: {
                Intrinsics.checkNotNullParameter(playerImpl, "this$0");
                Intrinsics.checkNotNullParameter(action, "$action");
                BitrateLimitedTrackSelector trackSelector = playerImpl.trackSelector;
                if (trackSelector != null) {
                    action.invoke(trackSelector);
                }
                return;
            }
        }
    }
}
