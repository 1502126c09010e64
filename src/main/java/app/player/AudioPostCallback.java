/*
 * Adapts a one-argument Kotlin function so that each string it is invoked with is passed on to the
 * player's handler. The constructor captures the player, a value holder, a callback object and a
 * playback request, and invoke posts an l_2 object built from these plus the string.
 */
package app.player;

import android.os.Handler;

import androidx.media3.exoplayer.audio.l_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import player.ValueHolder;

public final class AudioPostCallback
        extends Lambda
        implements Function1 {


    public final PlayerImpl owner;
    public final ValueHolder bitrateOverride;
    public final q4.o_2 callback;
    public final PlaybackRequest mediaRequest;

    public AudioPostCallback(PlayerImpl playerImpl, ValueHolder valueHolder, q4.o_2 callback, PlaybackRequest playbackRequest) {
        super(1);
        this.owner = playerImpl;
        this.bitrateOverride = valueHolder;
        this.callback = callback;
        this.mediaRequest = playbackRequest;
    }

    public final Object invoke(Object obj) {
        String string = (String) obj;
        PlayerImpl playerImpl = this.owner;
        Handler handler = playerImpl.handler;
        ValueHolder valueHolder = this.bitrateOverride;
        q4.o_2 callback = this.callback;
        PlaybackRequest playbackRequest = this.mediaRequest;
        // Posting hands the work to the handler's looper, so invoke returns Unit at once without
        // waiting for that work to run.
        handler.post(new l_2(valueHolder, playerImpl, callback, string, playbackRequest, 1));
        return Unit.INSTANCE;
    }
}
