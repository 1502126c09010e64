/*
 * Receives an ended operation together with the result code the box sent for it.
 */
package app.ipc;

/**
 * Told when an operation ends, with the result code the box reports for it.
 */
public interface OperationCallback {
    void onOperationDone(Operation operation, int resultCode);
}
