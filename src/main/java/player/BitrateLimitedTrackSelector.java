/*
 * Default track selector whose adaptive selections come from AdaptiveTrackSelectionFactory, so
 * they apply the bridge's exclusions.
 */
package player;

import android.app.Activity;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import core.PlayerBridge;

public final class BitrateLimitedTrackSelector extends DefaultTrackSelector {
    public BitrateLimitedTrackSelector(Activity context, PlayerBridge playerBridge) {
        super(context, new AdaptiveTrackSelectionFactory(playerBridge));
        // Keeps the same bridge that the factory holds.
        this.controller = playerBridge;
    }

    public final PlayerBridge controller;
}
