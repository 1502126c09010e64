/*
 * Wraps the stop steps as a Kotlin one-argument function, so it can be applied to the current
 * ExoPlayer wherever such a function is expected.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Player command (PlayerJsBridge.stop): stops the ExoPlayer, drops its stream and clears what the
 * bridge reads about it. kind is the command's number among the player's commands (6, stop).
 */
public final class StopCommand extends Lambda implements Function1 {
    public final int kind;
    public final PlayerImpl owner;

    public StopCommand(int kind, PlayerImpl owner) {
        super(1);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        ExoPlayer exoPlayer = (ExoPlayer) obj;
        // Throws on a null player before anything is stopped.
        Intrinsics.checkNotNullParameter(exoPlayer, "it");
        exoPlayer.stop();
        // stop alone keeps the playlist, and clearing it means a later prepare has no stream to
        // reload.
        exoPlayer.clearMediaItems();
        // Runs last, once the player is idle and holds no media items.
        this.owner.playbackState.reset();
        return Unit.INSTANCE;
    }
}
