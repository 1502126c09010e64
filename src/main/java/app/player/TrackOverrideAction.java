package app.player;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;

import callbacks.SuspendBlock;
import checks.RuntimeChecks;
import functions.BaseFunction;
import state.TrackSelectionState;

import player.BitrateLimitedTrackSelector;

/**
 * Pins the track selector to one track of one group.
 */
public final class TrackOverrideAction extends BaseFunction implements SuspendBlock {
    public final TrackGroup trackGroup;
    public final int trackIndex;

    public TrackOverrideAction(TrackGroup trackGroup, int trackIndex) {
        super(1);

        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
    }

    @Override
    public final Object invoke(Object obj) {
        BitrateLimitedTrackSelector bitrateLimitedTrackSelector = (BitrateLimitedTrackSelector)obj;

        RuntimeChecks.requireParameter(bitrateLimitedTrackSelector, "it");

        // Builds on the current parameters so other settings are kept. setOverrideForType replaces
        // any earlier override of the same track type rather than adding a second one.
        bitrateLimitedTrackSelector.setParameters(
                bitrateLimitedTrackSelector.buildUponParameters()
                        .setOverrideForType(new TrackSelectionOverride(this.trackGroup, this.trackIndex))
        );

        return TrackSelectionState.INSTANCE;
    }
}
