// Stand-in for the Google Cast framework (not served here): what the Cast device reports about the
// item it has: playing, paused or idle (and why), and which tracks are on.
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_INTERRUPTED = 3;

    private final MediaInfo mediaInfo;
    private final int playerState;
    private final int idleReason;
    private final long[] activeTrackIds;

    public MediaStatus(MediaInfo mediaInfo, int playerState, int idleReason, long[] activeTrackIds) {
        this.mediaInfo = mediaInfo;
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.activeTrackIds = activeTrackIds;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }
}
