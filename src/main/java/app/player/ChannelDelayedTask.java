/*
 * A delayed check for fast channel change. When it runs, it compares the owner's tuneId with the
 * channel index it was created for. Only if they still match does it send the input's ".FCC"
 * private command, named from inputId, with createFccBundle's neighbour data and direction 0. Any
 * tune in between changes tuneId, so an outdated task does nothing.
 */
package app.player;

import android.media.tv.TvView;

/**
 * Runs 30 s after a step to a neighbouring channel (PlayerJsBridge.tuneToChannel): if that channel
 * is still the one tuned, the input is told again which channels are next to it, for a fast
 * channel change.
 */
public final class ChannelDelayedTask implements Runnable {
    public final PlayerImpl owner;
    public final int channelIndex;
    public final TvView tvView;
    public final String inputId;

    public ChannelDelayedTask(PlayerImpl owner, int channelIndex, TvView tvView, String inputId) {
        this.owner = owner;
        this.channelIndex = channelIndex;
        this.tvView = tvView;
        this.inputId = inputId;
    }

    @Override
    public final void run() {
        if (this.owner.tuneId == this.channelIndex) {
            this.tvView.sendAppPrivateCommand(this.inputId.concat(".FCC"), this.owner.createFccBundle(this.channelIndex, 0));
        }
    }
}
