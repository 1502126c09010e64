package app.player;

import callbacks.SuspendBlock;

public final class PlayerCallbackHolder {
    /**
     * Volatile so a callback set on one thread is seen by readers on another.
     */
    public volatile SuspendBlock callback;
}
