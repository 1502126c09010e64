/*
 * Scans the current ExoPlayer's tracks for the first image track group and derives tile timing
 * from that group's format and the stream's duration. The result is sent as a JSON string built by
 * hand. When there is no player at all, the event also carries null.
 */
package app.player;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Answers PlayerJsBridge.getThumbnailDescription: the page gets the player's "thumbnailDescription"
 * event with the stream's thumbnail tiles around tickTime, or null when the stream has none.
 */
public final class ThumbnailTask implements Runnable {
    public final PlayerImpl owner;
    public final long tickTime;

    public ThumbnailTask(PlayerImpl owner, long tickTime) {
        this.owner = owner;
        this.tickTime = tickTime;
    }

    @Override
    public final void run() {
        ThumbnailDescription description = null;
        ExoPlayer player = this.owner.exoPlayer;
        if (player != null) {
            for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
                if (group.getType() != C.TRACK_TYPE_IMAGE) continue;
                Format format = group.getTrackFormat(0);
                // Each tile covers the duration divided by the tile count: for example, 600000 ms
                // over a 5 by 5 grid gives 24000 ms. An unknown duration gives 0, and max(1, ...)
                // keeps a zero tile count from dividing by zero.
                long tileMs = player.getDuration() == C.TIME_UNSET ? 0 : player.getDuration() / Math.max(1, format.tileCountHorizontal * format.tileCountVertical);
                // startTimeMs floors tickTime to its tile's start: tickTime 50000 with 24000 ms
                // tiles gives 48000, and with tileMs 0 it stays tickTime. Only the group's first
                // track format is used.
                description = new ThumbnailDescription(format.id, android.net.Uri.EMPTY, format.bitrate, format.tileCountHorizontal, format.tileCountVertical,
                        this.tickTime - this.tickTime % Math.max(1, tileMs), tileMs, format.width, format.height);
                break;
            }
        }
        // The Uri given to the description is not written into this JSON.
        String json = description == null ? null
                : "{\"id\":\"" + description.id + "\",\"bitrate\":" + description.bitrate + ",\"tileCountHorizontal\":" + description.tileCountHorizontal
                + ",\"tileCountVertical\":" + description.tileCountVertical + ",\"startTimeMs\":" + description.startTimeMs + ",\"durationMs\":" + description.durationMs
                + ",\"imageWidth\":" + description.imageWidth + ",\"imageHeight\":" + description.imageHeight + "}";
        this.owner.activity.sendPlayerEvent(this.owner.playerName, "thumbnailDescription", json);
    }
}
