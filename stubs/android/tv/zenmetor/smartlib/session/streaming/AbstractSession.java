// Stand-in for the SmartLib SDK (proprietary, not served): a session attached to a player.
package tv.zenmetor.smartlib.session.streaming;

public abstract class AbstractSession {
    protected Object player;
    protected boolean stopped;

    public void attachPlayer(Object player) {
        this.player = player;
    }

    /** The stream position to play for a position of the programme; without ads inserted it is the same. */
    public long getPositionForPlayback(long position, boolean isDVBJson) {
        return position;
    }

    public void stopStreamingSession() {
        stopped = true;
        player = null;
    }
}
