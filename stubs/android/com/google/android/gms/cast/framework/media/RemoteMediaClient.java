// Stand-in for the Google Cast framework (not served here): the media client of the stand-in Cast
// device. It keeps what it is sent (the item with its tracks, play, pause, seek, the active tracks,
// stop), plays on the device's clock from there, and reports its status and progress through the
// callbacks, computed from what it was sent. While it has an item it shows the framework's media
// notification, whose content opens the options' target activity.
package com.google.android.gms.cast.framework.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaClient {
    private static final int NOTIFICATION_ID = 0x0CA5;
    private static final String CHANNEL = "cast_media";

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final Context context;
    private final CastOptions options;
    private final CastDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private final Map<ProgressListener, Long> progressListeners = new LinkedHashMap<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long[] activeTrackIds = new long[0];
    /** Where the item was when it last started, paused or moved, and the device's time then. */
    private long position;
    private long positionTime;
    private final Runnable tick = this::tick;

    public RemoteMediaClient(Context context, CastOptions options, CastDevice device) {
        this.context = context;
        this.options = options;
        this.device = device;
    }

    /**
     * Takes effect at once and returns nothing, with callbacks run inside the call; the real load
     * returns a PendingResult and the status comes later from the receiver.
     */
    public void load(MediaLoadRequestData request) {
        mediaInfo = request.getMediaInfo();
        // the device plays the first audio track it is given
        activeTrackIds = mediaInfo.getMediaTracks().stream().filter(t -> t.getType() == MediaTrack.TYPE_AUDIO)
                .limit(1).mapToLong(MediaTrack::getId).toArray();
        idleReason = MediaStatus.IDLE_REASON_NONE;
        moveTo(request.getCurrentTime(), request.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void play() {
        if (playerState == MediaStatus.PLAYER_STATE_PAUSED) moveTo(getApproximateStreamPosition(), MediaStatus.PLAYER_STATE_PLAYING);
    }

    public void pause() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) moveTo(getApproximateStreamPosition(), MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void togglePlayback() {
        if (isPlaying()) pause(); else play();
    }

    public void seek(MediaSeekOptions options) {
        if (mediaInfo == null) return;
        long duration = getStreamDuration();
        long target = Math.max(0, options.getPosition());
        moveTo(duration > 0 ? Math.min(target, duration) : target, playerState);
    }

    /** Turns on the tracks of these ids that the item has; the others are off. */
    public void setActiveMediaTracks(long[] trackIds) {
        if (mediaInfo == null) return;
        activeTrackIds = mediaInfo.getMediaTracks().stream().mapToLong(MediaTrack::getId)
                .filter(id -> java.util.Arrays.stream(trackIds).anyMatch(wanted -> wanted == id)).toArray();
        statusChanged();
    }

    public void stop() {
        if (mediaInfo == null) return;
        finish(MediaStatus.IDLE_REASON_INTERRUPTED);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Null until an item is loaded. */
    public MediaStatus getMediaStatus() {
        return mediaInfo == null && idleReason == MediaStatus.IDLE_REASON_NONE ? null
                : new MediaStatus(mediaInfo, playerState, idleReason, activeTrackIds);
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : Math.max(0, mediaInfo.getStreamDuration());
    }

    public long getApproximateStreamPosition() {
        if (!isPlaying()) return position;
        long now = position + SystemClock.elapsedRealtime() - positionTime;
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * All listeners are called together at the shortest period any of them asked for, unlike the
     * real client, which keeps each listener to its own period.
     */
    public void addProgressListener(ProgressListener listener, long periodMs) {
        progressListeners.put(listener, periodMs);
        tick();
    }

    private void moveTo(long position, int state) {
        this.position = position;
        positionTime = SystemClock.elapsedRealtime();
        playerState = state;
        statusChanged();
        tick();
    }

    private void finish(int reason) {
        position = getApproximateStreamPosition();
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = reason;
        mediaInfo = null;
        handler.removeCallbacks(tick);
        statusChanged();
    }

    /** Reports the progress to each listener, and the end of a title once it is played through. */
    private void tick() {
        handler.removeCallbacks(tick);
        if (mediaInfo == null) return;
        long duration = getStreamDuration();
        long at = getApproximateStreamPosition();
        for (ProgressListener listener : new ArrayList<>(progressListeners.keySet())) listener.onProgressUpdated(at, duration);
        if (mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_BUFFERED && duration > 0 && at >= duration) {
            finish(MediaStatus.IDLE_REASON_FINISHED);
        } else if (isPlaying() && !progressListeners.isEmpty()) {
            handler.postDelayed(tick, progressListeners.values().stream().min(Long::compare).get());
        }
    }

    private void statusChanged() {
        for (Callback callback : new ArrayList<>(callbacks)) callback.onStatusUpdated();
        showNotification();
    }

    /** The framework's media notification: the item's title, the device, and the options' actions. */
    private void showNotification() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationOptions notificationOptions = options.getCastMediaOptions() == null ? null : options.getCastMediaOptions().getNotificationOptions();
        if (mediaInfo == null || notificationOptions == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Cast", NotificationManager.IMPORTANCE_LOW));
        Intent target = new Intent().setClassName(context, notificationOptions.getTargetActivityClassName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MediaMetadata metadata = mediaInfo.getMetadata();
        Notification.Builder notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE))
                .setContentText("Casting to " + device.getFriendlyName())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, target, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        List<String> actions = notificationOptions.getActions();
        for (int i = 0; i < actions.size(); i++) {
            String action = actions.get(i);
            // Every action but stop casting is shown as play or pause, where the real notification
            // gives skip, rewind and forward actions their own buttons.
            String title = MediaIntentReceiver.ACTION_STOP_CASTING.equals(action) ? "Stop casting" : isPlaying() ? "Pause" : "Play";
            Intent intent = new Intent(action).setClass(context, MediaIntentReceiver.class);
            // The compact action indices are not used here, though the real notification shows
            // those actions in its compact view.
            notification.addAction(new Notification.Action.Builder(null, title,
                    PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_IMMUTABLE)).build());
        }
        manager.notify(NOTIFICATION_ID, notification.build());
    }
}
