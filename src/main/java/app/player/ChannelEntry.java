/*
 * Wraps a channel row's _ID from the launcher's channel provider; TvContract.buildChannelUri turns
 * it into the URI that is sent as a neighbour.
 */
package app.player;

/**
 * A channel of the box's line-up as the player keeps it for zapping (PlayerImpl.channels).
 */
public final class ChannelEntry {
    private final long id;

    public ChannelEntry(long id) {
        this.id = id;
    }

    public final long id() {
        return this.id;
    }
}
