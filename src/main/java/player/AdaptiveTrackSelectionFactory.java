/*
 * Builds adaptive track selections that check a shared PlayerBridge for excluded formats. The
 * track selector calls createAdaptiveTrackSelection, and each selection it returns gets the same
 * controller.
 */
package player;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import core.PlayerBridge;

import com.google.common.collect.ImmutableList;

public final class AdaptiveTrackSelectionFactory extends AdaptiveTrackSelection.Factory {
    public final PlayerBridge controller;

    public AdaptiveTrackSelectionFactory(PlayerBridge controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final AdaptiveTrackSelection createAdaptiveTrackSelection(TrackGroup group, int[] tracks, int type, BandwidthMeter bandwidthMeter, ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint> adaptationCheckpoints) {
        // The checkpoints are passed on, but the default settings from the no-argument super
        // constructor are not used; the new selection sets its own thresholds.
        return new BitrateLimitedTrackSelection(this.controller, group, tracks, type, bandwidthMeter, adaptationCheckpoints);
    }
}
