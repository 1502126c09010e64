// Stand-in for the SmartLib SDK (proprietary, not served): a session attached to a player.
package tv.zenmetor.smartlib.session.streaming;

/**
 * Takes any player object.
 */
public abstract class AbstractSession {
    public abstract void attachPlayer(Object player);
}
