package app.player;

import app.ipc.ResultCallback;
import kotlin.coroutines.Continuation;

/**
 * Wraps a suspended continuation so it can be handed over as a ResultCallback.
 */
public final class CallbackHolder
        implements ResultCallback {
    public final Continuation delegate;
    public CallbackHolder(Continuation suspendResult) {
        this.delegate = suspendResult;
    }

}
