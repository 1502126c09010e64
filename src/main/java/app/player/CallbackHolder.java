package app.player;

import app.ipc.Operation;
import app.ipc.PendingCall;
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

    /**
     * The request's operation ended: its result is fetched from the box (a soid list as the soids
     * joined by commas, null when empty), the operation released and the caller resumed with it.
     */
    @Override
    public void onOperationDone(Operation operation, int resultCode) {
        PendingCall call = (PendingCall) operation;
        Object result;
        if (call.kind == 4) {
            java.util.List soids = call.callList(resultCode);
            result = soids.isEmpty() ? null : String.join(",", soids);
        } else {
            result = call.callString(resultCode);
        }
        call.result = result;
        call.release();
        this.delegate.resumeWith(result);
    }
}
