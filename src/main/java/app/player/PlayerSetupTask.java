/*
 * Runnable that starts playback of a MediaUrl in one of two ways. Mode 0 releases the current
 * player, builds a new ExoPlayer with a shared bandwidth meter, a bitrate-limited track selector,
 * audio attributes and subtitle styling, and stores it all in a fresh ValueHolder. Any other mode
 * keeps the existing holder and only replaces its SmartLib session. Both paths then set the
 * owner's streamSession and call startPlayback with the holder and the request, so PlayerImpl's
 * playerHolder, exoPlayer, trackSelector and streamSession are all updated from this task.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.media.tv.TvView;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import kotlin.jvm.internal.Intrinsics;

import player.BitrateLimitedTrackSelector;
import player.CachedBandwidthMeter;
import player.PlayerSetup;
import player.ValueHolder;

import core.PlayerBridge;

public final class PlayerSetupTask
        implements Runnable {
    public final int mode;
    public final PlayerImpl owner;
    public final MediaUrl mediaRequest;
    public PlayerSetupTask(PlayerImpl playerImpl, MediaUrl mediaUrl, int mode) {
        this.mode = mode;
        this.owner = playerImpl;
        this.mediaRequest = mediaUrl;
    }

    public final void run() {
        int mode = this.mode;
        PlayerImpl playerImpl = this.owner;
        switch (mode) {
            // Non-zero modes reuse the player already in playerHolder instead of rebuilding it,
            // which is cheaper but requires an earlier mode 0 run.
            default: {
                Intrinsics.checkNotNullParameter(playerImpl, "this$0");
                Intrinsics.checkNotNullParameter(this.mediaRequest, "$mediaUrl");
                ValueHolder holder = playerImpl.playerHolder;
                // Without a holder there is no player to reuse, so the task returns before
                // changing the loading flag.
                if (holder == null) {
                    return;
                }
                playerImpl.loading = true;
                SmartLibManager session = (SmartLibManager) holder.smartLibManager;
                if (session != null) {
                    // The old session is stopped before a new one is created for the same
                    // ExoPlayer.
                    session.stopSession();
                }
                // playerSetup must be assigned, even though createSmartLibManager is static.
                if (playerImpl.playerSetup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoFactory");
                    throw null;
                }
                SmartLibManager newSession = PlayerSetup.createSmartLibManager((ExoPlayer) holder.player, this.mediaRequest.smartLibMetadata);
                // The new session goes into both the holder and streamSession, so the two
                // references stay in step before startPlayback reads them.
                holder.smartLibManager = newSession;
                playerImpl.streamSession = newSession;
                playerImpl.startPlayback(holder, this.mediaRequest);
                return;
            }
            // Case 0 breaks out of the switch and runs the full rebuild that follows it.
            case 0:
        }
        Intrinsics.checkNotNullParameter(playerImpl, "this$0");
        MediaUrl request = this.mediaRequest;
        Intrinsics.checkNotNullParameter(request, "$url");
        playerImpl.loading = false;
        // If the activity is not started, an error event is sent and nothing is released or built.
        if (!playerImpl.started) {
            playerImpl.sendError("not_started", "Activity is not started", null);
            return;
        }
        // The previous player is released and the TvView reset before the new player is created.
        playerImpl.releasePlayer();
        TvView tvView = playerImpl.tvView;
        if (tvView != null) {
            tvView.reset();
        }
        // ExoPlayer handles audio focus itself unless Build.MODEL appears in DeviceList.devices.
        // The flag is passed as the second argument of setAudioAttributes below.
        boolean handleAudioFocus = !DeviceList.devices.contains(Build.MODEL);
        PlayerSetup setup = playerImpl.playerSetup;
        if (setup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoFactory");
            throw null;
        }
        SmartLibMetadata metadata = request.smartLibMetadata;
        Context applicationContext = setup.context.getApplicationContext();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        CachedBandwidthMeter bandwidthMeter;
        // Reuse the shared bandwidth meter unless it is missing or older than a minute.
        synchronized (CachedBandwidthMeter.LOCK) {
            // Example: a meter created at 10000 ms elapsed time is reused at 50000 (40 s old) and
            // replaced at 75000 (65 s old). An age of exactly 60000 ms still reuses it, because
            // the test is a strict greater-than.
            if (CachedBandwidthMeter.instance == null || elapsedRealtime - CachedBandwidthMeter.createdAt > 60000L) {
                CachedBandwidthMeter.instance = new CachedBandwidthMeter(applicationContext);
                CachedBandwidthMeter.createdAt = elapsedRealtime;
            }
            bandwidthMeter = CachedBandwidthMeter.instance;
        }
        // This listener is added on every rebuild, including when a cached meter from an earlier
        // rebuild is reused.
        bandwidthMeter.addEventListener(setup.handler, setup.bandwidthListener);
        BitrateLimitedTrackSelector trackSelector = new BitrateLimitedTrackSelector(setup.context, new PlayerBridge(16));
        // Default load control, except that the allocator is built with trimOnReset true and the
        // default buffer segment size.
        DefaultLoadControl control = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)).build();
        DefaultRenderersFactory factory = new DefaultRenderersFactory(setup.context);
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
        // Extension renderers are switched off, so only the factory's built-in renderers are used.
        factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        ExoPlayer player = new ExoPlayer.Builder(setup.context, factory, new DefaultMediaSourceFactory(setup.context), trackSelector,
                control, bandwidthMeter, new DefaultAnalyticsCollector(Clock.DEFAULT))
                .setAudioAttributes(attributes, handleAudioFocus).build();
        // The session needs the finished player, so it can only be created after build().
        SmartLibManager session = PlayerSetup.createSmartLibManager(player, metadata);
        ValueHolder holder = new ValueHolder();
        holder.player = player;
        holder.bandwidthMeter = bandwidthMeter;
        holder.trackSelector = trackSelector;
        holder.smartLibManager = session;
        playerImpl.playerHolder = holder;
        Intrinsics.checkNotNullExpressionValue(player, "r.player");
        // PlayerActionTask mode 0 reads exoPlayer, so actions run after this point reach the new
        // player.
        playerImpl.exoPlayer = player;
        // holder.trackSelector is the selector built above, so this normally yields that selector.
        DefaultTrackSelector selector = (DefaultTrackSelector) holder.trackSelector;
        // If the holder's selector is not a BitrateLimitedTrackSelector, trackSelector becomes
        // null and PlayerActionTask's non-zero mode skips its action.
        playerImpl.trackSelector = selector instanceof BitrateLimitedTrackSelector ? (BitrateLimitedTrackSelector) selector : null;
        // The owner receives both player events and analytics events from the new player.
        player.addListener(playerImpl);
        player.addAnalyticsListener(playerImpl);
        if (Intrinsics.areEqual(playerImpl.playerName, "playerPiP")) {
            playerImpl.setPipMode(true);
        }
        PlayerView playerView = playerImpl.playerView;
        playerView.setPlayer(player);
        // Subtitles ignore embedded styles and font sizes: fixed 27 sp white text, transparent
        // background and window, black drop-shadow edge, and 10% bottom padding.
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setApplyEmbeddedStyles(false);
            subtitleView.setApplyEmbeddedFontSizes(false);
            subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 27.0f);
            subtitleView.setBottomPaddingFraction(0.1f);
            subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, Color.BLACK, null));
        }
        // The TvView is hidden so that the ExoPlayer view shows; TuneTask makes it visible again.
        if ((tvView = playerImpl.tvView) != null) {
            tvView.setVisibility(View.INVISIBLE);
        }
        playerImpl.streamSession = (SmartLibManager) holder.smartLibManager;
        playerImpl.startPlayback(holder, request);
    }
}
