/*
 * Adaptive track selection that also rules out any track whose bitrate equals that of a format in
 * the controller's exclusion list.
 */
package player;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import core.PlayerBridge;

import java.util.List;

public final class BitrateLimitedTrackSelection extends AdaptiveTrackSelection {
    public final PlayerBridge bitrateLimitationController;

    public BitrateLimitedTrackSelection(PlayerBridge bitrateLimitationController, TrackGroup group, int[] tracks, int type, BandwidthMeter bandwidthMeter, List adaptationCheckpoints) {
        // In Media3's parameter order: 10 s buffered before switching up, 25 s before switching
        // down, 25 s kept after a discard, a 1279x719 size limit for discards, 70% of estimated
        // bandwidth, and 0.75 of the live-edge buffer.
        super(group, tracks, type, bandwidthMeter, 10000L, 25000L, 25000L, 1279, 719, 0.7f, 0.75f, adaptationCheckpoints, Clock.DEFAULT);
        this.bitrateLimitationController = bitrateLimitationController;
    }

    @Override
    public final boolean isTrackExcluded(int index, long nowMs) {
        Format format = getFormat(index);
        // A track is excluded when its bitrate matches one of the controller's excluded formats.
        for (Format excluded : bitrateLimitationController.excludedFormats) {
            // Only bitrate is compared, so a track whose resolution differs but whose bitrate is
            // equal is still excluded.
            if (excluded.bitrate == format.bitrate) {
                return true;
            }
        }
        // With no bitrate match, the base class's own exclusion check decides.
        return super.isTrackExcluded(index, nowMs);
    }
}
