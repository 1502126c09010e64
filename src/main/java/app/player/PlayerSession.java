/*
 * Carries an ad event to the page as one JSON string per dispatchEvent call.
 */
package app.player;

/**
 * The player whose stream session the SmartLib ad listeners report to: an ad event's JSON goes to
 * the page as that player's event.
 */
public interface PlayerSession {
    void dispatchEvent(String json);
}
