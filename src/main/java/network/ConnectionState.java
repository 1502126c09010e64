/*
 * Decodes a network connection's state from its int code on the wire.
 */
package network;

/**
 * The state of one of the box's network connections in a TOI reply (OrcaService.getNetworkState), by
 * its code on the wire.
 */
public enum ConnectionState {
    DISCONNECTED, CONNECTED;

    /**
     * Maps a code to a constant by ordinal: 0 is DISCONNECTED and 1 is CONNECTED. Any other code,
     * negatives included, throws IllegalArgumentException.
     */
    public static ConnectionState fromCode(int code) {
        if (code < 0 || code >= values().length) throw new IllegalArgumentException("Unsupported enum value:" + code);
        return values()[code];
    }
}
