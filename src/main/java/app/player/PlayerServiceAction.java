/*
 * One Function1 class whose behaviour depends on type. For type 0, invoke formats a number; for
 * any other type, it casts its argument to ExoPlayer, routes it through controlPlayer and returns
 * Unit. In controlPlayer, type 1 rewinds and prepares, 2 pauses, 3 plays, and any other value
 * toggles play-when-ready.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;


import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.util.Arrays;

/**
 * Shared instances keyed by type. Type 0 formats a byte as hex, and 1 to 4 control the player (the
 * service requests, 5 to 10, are ToiServiceAction).
 */
public final class PlayerServiceAction extends Lambda implements Function1 {
    public static final PlayerServiceAction HEX_FORMATTER = new PlayerServiceAction(0);
    public static final PlayerServiceAction PREPARE_PLAYER = new PlayerServiceAction(1);
    public static final PlayerServiceAction PAUSE_PLAYER = new PlayerServiceAction(2);
    public static final PlayerServiceAction PLAY_PLAYER = new PlayerServiceAction(3);
    public static final PlayerServiceAction TOGGLE_PLAY = new PlayerServiceAction(4);

    public final int type;

    public PlayerServiceAction(int type) {
        // Arity 1 for Kotlin's Lambda base, matching the single argument that invoke takes.
        super(1);
        this.type = type;
    }

    public final void controlPlayer(ExoPlayer exoPlayer) {
        int type = this.type;
        switch (type) {
            case 1:
                Intrinsics.checkNotNullParameter(exoPlayer, "it");
                // Seeking to the default position before prepare makes preparation start from the
                // media's default start point rather than from the last position.
                exoPlayer.seekToDefaultPosition();
                exoPlayer.prepare();
                break;

            case 2:
                Intrinsics.checkNotNullParameter(exoPlayer, "it");
                exoPlayer.setPlayWhenReady(false);
                break;

            case 3:
                Intrinsics.checkNotNullParameter(exoPlayer, "it");
                exoPlayer.setPlayWhenReady(true);
                break;
            // Type 4 and any unlisted type land here, which flips play-when-ready.
            default:
                Intrinsics.checkNotNullParameter(exoPlayer, "it");
                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
        }
    }

    @Override
    public final Object invoke(Object obj) {
        int type = this.type;

        switch (type) {
            case 0:
                // Only the low byte of the number is used, and "%02x" prints it unsigned: 255
                // becomes byte -1 and prints as "ff", while 10 prints as "0a".
                String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(this, *args)");
                return format;

            default:
                // Every non-zero type expects an ExoPlayer; any other argument fails this cast.
                controlPlayer((ExoPlayer) obj);
                return Unit.INSTANCE;
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
