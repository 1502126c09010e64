/*
 * Seeks an ExoPlayer when invoked: mode 0 moves by value milliseconds from the current position,
 * and any other mode jumps to value as an absolute position.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class SeekPlayerAction extends Lambda implements Function1 {
    public final int mode;
    public final int value;

    /**
     * The argument order is value first, then mode.
     */
    public SeekPlayerAction(int value, int mode) {
        super(1);

        this.mode = mode;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        int value = this.value;
        switch (mode) {
            case 0:
                ExoPlayer exoPlayer = (ExoPlayer)obj;

                Intrinsics.checkNotNullParameter(exoPlayer, "it");

                // value is widened to long before the addition; at 10000 ms, a value of -5000
                // seeks to 5000.
                exoPlayer.seekTo(exoPlayer.getCurrentPosition() + (long)value);

                return Unit.INSTANCE;

            default:
                ExoPlayer player = (ExoPlayer)obj;

                Intrinsics.checkNotNullParameter(player, "it");

                player.seekTo(value);

                return Unit.INSTANCE;
        }
    }
}
