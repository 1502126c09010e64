/*
 * Drives one named player for the web page. startPlayback builds a media source (HLS when
 * videoType is 1, with an optional PlayReady or Widevine DRM manager) and starts the ExoPlayer.
 * The Player and Analytics listener callbacks fold state, tracks, bitrates and dropped frames into
 * playbackState and report events to the page through activity.sendPlayerEvent. Listener updates
 * take playbackState's own monitor before touching it. While the player is playing, a
 * self-reposting refresh runnable samples it every second; releasePlayer stops that runnable,
 * tears down the ExoPlayer and SmartLib session, and clears every field. Tuned channels use the
 * TvView instead: the channel order comes from the launcher's content provider, and
 * createFccBundle tells the input the neighbours of a tune.
 */
package app.player;

import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonWriter;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.ui.PlayerView;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import player.BitrateLimitedTrackSelector;
import player.FixedDrmSessionManagerProvider;
import player.PlaybackErrorCode;
import player.PlayerSetup;
import player.ValueHolder;

import tv.norvator.htmlapp.FullscreenActivity;

/**
 * One of the portal's two players ("player", the main one, and "playerPiP"): Media3's ExoPlayer for
 * streams (built by PlayerSetupTask) and the box's TvView for tuned channels. It keeps what
 * PlayerJsBridge reads in playbackState (whose field names are the bridge's: see PlaybackState's
 * use below) and sends the player's events to the page.
 */
public final class PlayerImpl implements PlayerController, PlayerSession, Player.Listener, AnalyticsListener {
    public final FullscreenActivity activity;
    /**
     * A main-looper handler: commands and the one-second refresh loop run on the main thread
     * through it.
     */
    public final Handler handler;
    public final Handler delayHandler;
    public final TvView tvView;
    public final PlayerView playerView;
    public final View playerContainer;
    public final String playerName;
    /**
     * Listener updates, updateState and textTracks lock on this object before they read or write
     * its fields.
     */
    public final PlaybackState playbackState = new PlaybackState();
    public final AudioSupport audioCapabilities;
    public PlayerSetup playerSetup;
    /**
     * setPipMode sets the volume through this reference; while it is null, setPipMode only records
     * displayMode.
     */
    public Player player;
    /**
     * updateState, refresh and releasePlayer go through this reference; while it is null,
     * updateState returns at once.
     */
    public ExoPlayer exoPlayer;
    public BitrateLimitedTrackSelector trackSelector;
    public ValueHolder playerHolder;
    /**
     * When this is not null the stream has a SmartLib session: startPlayback then registers this
     * player as SmartLibManager.playerSession, and releasePlayer stops the session.
     */
    public SmartLibManager streamSession;
    /** The ExoPlayer's playback state (Player.STATE_*). */
    public int state = Player.STATE_IDLE;
    /** 0 while this player is the one in front, 1 while it is the small (or hidden) one. */
    public int displayMode;
    /** Index in channels of the channel the TvView is tuned to, -1 when none. */
    public int tuneId = -1;
    /**
     * Cleared when startPlayback finishes, and also when it gives up on an unsupported DRM scheme.
     */
    public boolean loading;
    public boolean started;

    /**
     * A self-reposting one-second sampler. It reposts only while the ExoPlayer is playing, so a
     * pause or the end stops the loop after one more sample.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            updateState();
            if (exoPlayer != null && exoPlayer.isPlaying()) handler.postDelayed(this, 1000);
        }
    };

    public PlayerImpl(FullscreenActivity activity, String playerName, View playerContainer, PlayerView playerView, TvView tvView,
                      PlayerSetup playerSetup, AudioSupport audioCapabilities) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
        this.delayHandler = new Handler(Looper.getMainLooper());
        this.playerName = playerName;
        this.playerContainer = playerContainer;
        this.playerView = playerView;
        this.tvView = tvView;
        this.playerSetup = playerSetup;
        this.audioCapabilities = audioCapabilities;
        // playbackState holds its reset values before the first stream.
        this.playbackState.reset();
    }

    public final int getCurrentChannelIndex() {
        return tuneId;
    }

    /** The box's channel line-up in the launcher's order, as its channel list holds it now (tuning finds a channel's place in it). */
    public final List<ChannelEntry> getChannels() {
        // Built fresh on every call, so each caller sees the provider's current list. A null
        // cursor is allowed by try-with-resources and gives an empty list.
        List<ChannelEntry> channels = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(Uri.parse("content://tv.norvator.launcher.channels"),
                new String[]{TvContract.Channels._ID}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                channels.add(new ChannelEntry(cursor.getLong(0)));
            }
        }
        return channels;
    }

    @Override
    public final void sendCommand(Function1 command) {
        // Posted to the main-thread handler, so commands run in the order they were sent, after
        // anything already queued there.
        handler.post(new PlayerActionTask(this, command, 0));
    }

    /** Plays request on the player that holder holds (PlayerSetupTask built it). */
    public final void startPlayback(ValueHolder holder, MediaUrl request) {
        // holder.player has to be an ExoPlayer; any other Player makes this cast throw
        // ClassCastException.
        ExoPlayer exo = (ExoPlayer) holder.player;
        player = exo;
        // Reset before the new item, so dropped frames, bitrates and tracks from the last stream
        // do not carry over.
        playbackState.reset();
        MediaItem.Builder item = new MediaItem.Builder().setUri(request.url);
        // videoType 1 forces the HLS MIME type, so a URL without an .m3u8 extension still gets an
        // HLS source; other values let DefaultMediaSourceFactory infer the type from the URI.
        if (request.videoType == 1) {
            item.setMimeType(MimeTypes.APPLICATION_M3U8);
        }
        DefaultMediaSourceFactory sources = new DefaultMediaSourceFactory(activity);
        if (request.drm != null) {
            // Any system name other than exactly "PlayReady", which is matched case-sensitively,
            // falls back to Widevine.
            UUID scheme = "PlayReady".equals(request.drm.system) ? C.PLAYREADY_UUID : C.WIDEVINE_UUID;
            try {
                sources.setDrmSessionManagerProvider(new FixedDrmSessionManagerProvider(
                        playerSetup.createDrmSessionManager(request.drm, null, null, scheme)));
            } catch (UnsupportedDrmException e) {
                // With an unsupported scheme, the error and its code go to the page and nothing is
                // prepared; no "loading" event is sent.
                loading = false;
                sendError(String.valueOf(PlaybackErrorCode.ERROR_CODE_DRM_SCHEME_UNSUPPORTED.errorCode), e.toString(), request.drm.system);
                return;
            }
        }
        // Only a player with a stream session becomes SmartLibManager's target; releasePlayer
        // clears the target only if it still points here.
        if (streamSession != null) {
            SmartLibManager.playerSession = this;
        }
        exo.setMediaSource(sources.createMediaSource(item.build()));
        if (request.initialPosition != null) {
            // The seek comes before prepare, so loading starts at the requested position instead
            // of at 0.
            exo.seekTo(request.initialPosition);
        }
        // The small player (displayMode 1) starts muted, to match setPipMode.
        exo.setVolume(displayMode == 1 ? 0f : 1f);
        exo.prepare();
        exo.setPlayWhenReady(true);
        loading = false;
        // The page hears "loading" as soon as playback has been requested, before any frame is
        // shown.
        activity.sendPlayerEvent(playerName, "loading", json("url", request.url));
    }

    public final void releasePlayer() {
        // The sampler is stopped first, so no queued sample runs during or after teardown.
        handler.removeCallbacks(refresh);
        if (exoPlayer != null) {
            // The listeners are removed before release, so the teardown itself sends no state
            // events to the page.
            exoPlayer.removeListener(this);
            exoPlayer.removeAnalyticsListener(this);
            exoPlayer.release();
        }
        if (streamSession != null) {
            streamSession.stopSession();
        }
        // Cleared only when this player holds the slot, so releasing the other player leaves this
        // one's session routing in place.
        if (SmartLibManager.playerSession == this) {
            SmartLibManager.playerSession = null;
        }
        playerView.setPlayer(null);
        exoPlayer = null;
        player = null;
        trackSelector = null;
        playerHolder = null;
        streamSession = null;
        state = Player.STATE_IDLE;
        // Afterwards every reference is null and state is idle, so the next playback starts from
        // scratch.
        playbackState.reset();
    }

    /** The small player plays muted. */
    public final void setPipMode(boolean pip) {
        displayMode = pip ? 1 : 0;
        if (player != null) {
            player.setVolume(pip ? 0f : 1f);
        }
    }

    public final void setVisible(boolean visible) {
        // INVISIBLE keeps the container's layout space, so showing or hiding it does not reflow
        // the views around it.
        playerContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void sendError(String code, String message, String detail) {
        StringWriter out = new StringWriter();
        try {
            // JsonWriter escapes the strings, and a null message or detail is written as JSON
            // null.
            new JsonWriter(out).beginObject().name("code").value(code).name("message").value(message).name("detail").value(detail).endObject().close();
        } catch (IOException e) {
            // Writing to a StringWriter does not fail, so an IOException here is rethrown as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
        activity.sendPlayerEvent(playerName, "error", out.toString());
    }

    /** What the input is told before a tune: the tuned channel's position and its neighbours, for a fast channel change. */
    public final Bundle createFccBundle(int channelIndex, int direction) {
        List<ChannelEntry> channels = getChannels();
        Bundle bundle = new Bundle();
        bundle.putInt("TUNE_ID", channelIndex);
        bundle.putInt("DIRECTION", direction);
        // Index 0 gets no previous channel, the last index gets no next, and -1 gets neither. For
        // index 5 of 10 channels, PREVIOUS_CHANNEL is entry 4 and NEXT_CHANNEL is entry 6.
        if (channelIndex > 0 && channelIndex - 1 < channels.size()) {
            bundle.putString("PREVIOUS_CHANNEL", TvContract.buildChannelUri(channels.get(channelIndex - 1).id()).toString());
        }
        if (channelIndex >= 0 && channelIndex + 1 < channels.size()) {
            bundle.putString("NEXT_CHANNEL", TvContract.buildChannelUri(channels.get(channelIndex + 1).id()).toString());
        }
        return bundle;
    }

    public final TrackGroupArray textTracks() {
        synchronized (playbackState) {
            // Returns the stored array itself; onTracksChanged replaces it instead of changing it,
            // so a caller keeps a consistent snapshot.
            return playbackState.textGroups;
        }
    }

    public final TrackGroupArray dvbAudioTracks() {
        // Without a TvView or a track list the result is empty. Each TvView audio track becomes a
        // one-format group that carries only its id and language.
        if (tvView == null) return TrackGroupArray.EMPTY;
        List<TvTrackInfo> tracks = tvView.getTracks(TvTrackInfo.TYPE_AUDIO);
        if (tracks == null) return TrackGroupArray.EMPTY;
        TrackGroup[] groups = new TrackGroup[tracks.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new TrackGroup(new Format.Builder().setId(tracks.get(i).getId()).setLanguage(tracks.get(i).getLanguage()).build());
        }
        return new TrackGroupArray(groups);
    }

    public final Pair<TvTrackInfo, Integer> dvbAudioTrack() {
        return selectedTvTrack(TvTrackInfo.TYPE_AUDIO);
    }

    public final Pair<TvTrackInfo, Integer> dvbTextTrack() {
        return selectedTvTrack(TvTrackInfo.TYPE_SUBTITLE);
    }

    private Pair<TvTrackInfo, Integer> selectedTvTrack(int type) {
        // The index is the track's position in tvView.getTracks. The result is (null, -1) when
        // there is no TvView, nothing is selected, or the selected id is not in the list.
        if (tvView != null) {
            List<TvTrackInfo> tracks = tvView.getTracks(type);
            String selected = tvView.getSelectedTrack(type);
            for (int i = 0; tracks != null && selected != null && i < tracks.size(); i++) {
                if (selected.equals(tracks.get(i).getId())) return new Pair<>(tracks.get(i), i);
            }
        }
        return new Pair<>(null, -1);
    }

    /** An ad event of this player's SmartLib session, to the page on the UI thread. */
    @Override
    public final void dispatchEvent(String json) {
        // Moves to the UI thread, so it can be called from any thread.
        activity.runOnUiThread(() -> activity.sendPlayerEvent(playerName, "ad", json));
    }

    /**
     * Samples the player for PlayerJsBridge: sampleTimeNs is the System.nanoTime() of the sample,
     * from which a playing position goes on, and basePositionMs the position the page corrects with.
     */
    final void updateState() {
        ExoPlayer exo = exoPlayer;
        if (exo == null) return;
        long position = exo.getCurrentPosition();
        // When the duration is unknown, 0 is reported.
        long duration = exo.getDuration() == C.TIME_UNSET ? 0 : exo.getDuration();
        long live = position;
        Timeline timeline = exo.getCurrentTimeline();
        if (!timeline.isEmpty()) {
            Timeline.Window window = timeline.getWindow(exo.getCurrentMediaItemIndex(), new Timeline.Window());
            // When the window has a wall-clock start, livePositionMs is that start plus the
            // position: a start of 1 000 000 ms plus 30 000 ms gives 1 030 000. Otherwise it
            // equals the plain position.
            if (window.windowStartTimeMs != C.TIME_UNSET) live = window.windowStartTimeMs + position;
        }
        synchronized (playbackState) {
            // The last argument is true whenever state is not READY, including idle, buffering and
            // ended.
            playbackState.update(System.nanoTime(), (int) position, exo.isPlaying(), (int) duration, (int) position, state != Player.STATE_READY);
            playbackState.totalBufferedMs = exo.getTotalBufferedDuration();
            playbackState.livePositionMs = live;
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // state is stored before updateState, so the sample sees the new state.
        state = playbackState;
        updateState();
        // Any state other than buffering, ready and ended is sent as "idle".
        String name = playbackState == Player.STATE_BUFFERING ? "buffering" : playbackState == Player.STATE_READY ? "ready"
                : playbackState == Player.STATE_ENDED ? "ended" : "idle";
        activity.sendPlayerEvent(playerName, "playbackState", json("state", name));
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        updateState();
        // The callback is removed first, so a repeated playing callback never leaves two refresh
        // loops posted.
        handler.removeCallbacks(refresh);
        if (isPlaying) handler.postDelayed(refresh, 1000);
        // Sends the event with no payload.
        activity.sendPlayerEvent(playerName, isPlaying ? "playing" : "paused", null);
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        updateState();
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        List<TrackGroup> audio = new ArrayList<>();
        List<TrackGroup> text = new ArrayList<>();
        TrackGroup audioSelected = null;
        TrackGroup textSelected = null;
        // Only audio and text groups are collected. A group counts as selected when any of its
        // tracks is selected, and if several groups are selected, the last one wins.
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_AUDIO) {
                audio.add(group.getMediaTrackGroup());
                if (group.isSelected()) audioSelected = group.getMediaTrackGroup();
            } else if (group.getType() == C.TRACK_TYPE_TEXT) {
                text.add(group.getMediaTrackGroup());
                if (group.isSelected()) textSelected = group.getMediaTrackGroup();
            }
        }
        // All four fields change under one lock, so a reader never sees new groups paired with an
        // old selection.
        synchronized (playbackState) {
            playbackState.audioGroups = new TrackGroupArray(audio.toArray(new TrackGroup[0]));
            playbackState.audioTrack = audioSelected;
            playbackState.textGroups = new TrackGroupArray(text.toArray(new TrackGroup[0]));
            playbackState.textTrack = textSelected;
        }
        updateState();
        activity.sendPlayerEvent(playerName, "tracksChanged", null);
    }

    /**
     * The page gets the error's code (PlaybackErrorCode); a live stream that fell behind starts again at
     * its live edge, and after a network failure the page is asked to reconnect the stream.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        PlaybackErrorCode code;
        try {
            // Maps Media3's error code name to a PlaybackErrorCode by name; a name
            // PlaybackErrorCode lacks becomes ERROR_CODE_UNSPECIFIED.
            code = PlaybackErrorCode.valueOf(error.getErrorCodeName());
        } catch (IllegalArgumentException e) {
            code = PlaybackErrorCode.ERROR_CODE_UNSPECIFIED;
        }
        sendError(String.valueOf(code.errorCode), error.getMessage(), code.debugName);
        // This test reads Media3's numeric code, so the re-prepare runs whatever the mapped code
        // is, and the error has already gone to the page.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            sendCommand(PlayerServiceAction.PREPARE_PLAYER);
        } else if (code.group == 3) {
            handler.post(new TvViewCommandTask(this, 1));
        }
    }

    @Override
    public final void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
        synchronized (playbackState) {
            // Adds up across reports until a reset, which startPlayback and releasePlayer both do.
            playbackState.droppedFrames += droppedFrames;
        }
    }

    @Override
    public final void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        synchronized (playbackState) {
            // Format.bitrate is NO_VALUE (-1) when unknown, so the max stores that case as 0.
            playbackState.videoBitrate = Math.max(0, format.bitrate);
        }
    }

    @Override
    public final void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        synchronized (playbackState) {
            playbackState.audioBitrate = Math.max(0, format.bitrate);
        }
    }

    /**
     * Builds a one-field JSON object such as {"state":"ready"}, with the value escaped.
     */
    private static String json(String name, String value) {
        StringWriter out = new StringWriter();
        try {
            new JsonWriter(out).beginObject().name(name).value(value).endObject().close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
