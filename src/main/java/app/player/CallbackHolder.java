package app.player;

import app.ipc.ResultCallback;
import async.SuspendContinuation;
import async.SuspendResult;

/**
 * Wraps a suspended continuation so it can be handed over as a ResultCallback.
 */
public final class CallbackHolder
        implements ResultCallback {
    public final SuspendContinuation delegate;
    public CallbackHolder(SuspendResult suspendResult) {
        this.delegate = suspendResult;
    }

}
