/*
 * Function1 that takes a BitrateLimitedTrackSelector and removes every track-selection override of
 * its stored track type. Overrides of other types and all other selector parameters are left as
 * they were.
 */
package app.player;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import player.BitrateLimitedTrackSelector;

public final class TrackOverrideClearer
        extends Lambda
        implements Function1 {


    public final int trackType;
    public TrackOverrideClearer(int type) {
        super(1);
        this.trackType = type;
    }

    public final Object invoke(Object object) {
        BitrateLimitedTrackSelector bitrateLimitedTrackSelector = (BitrateLimitedTrackSelector) object;
        Intrinsics.checkNotNullParameter(bitrateLimitedTrackSelector, "it");
        int trackType = this.trackType;
        // buildUponParameters starts from the selector's current parameters, and the change only
        // takes effect through setParameters. A null argument fails the check above, and any other
        // argument type fails the cast.
        DefaultTrackSelector.Parameters.Builder parameters = bitrateLimitedTrackSelector.buildUponParameters().clearOverridesOfType(trackType);
        bitrateLimitedTrackSelector.setParameters(parameters);
        return Unit.INSTANCE;
    }
}
