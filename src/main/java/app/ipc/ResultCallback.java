package app.ipc;

/**
 * Receives the result of a TOI request (app.player.CallbackHolder resumes the suspended caller).
 */
public interface ResultCallback extends OperationCallback {
}
