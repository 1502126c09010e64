/*
 * When applied to a BitrateLimitedTrackSelector, forces selection of one track from a given group.
 * It copies the selector's current parameters, adds an override and sets them back.
 */
package app.player;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import player.BitrateLimitedTrackSelector;

public final class TrackOverrideAction extends Lambda implements Function1 {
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

        Intrinsics.checkNotNullParameter(bitrateLimitedTrackSelector, "it");

        // setOverrideForType replaces any existing override for the same track type, so repeated
        // calls keep only the latest group and index.
        bitrateLimitedTrackSelector.setParameters(
                bitrateLimitedTrackSelector.buildUponParameters()
                        .setOverrideForType(new TrackSelectionOverride(this.trackGroup, this.trackIndex))
        );

        return Unit.INSTANCE;
    }
}
