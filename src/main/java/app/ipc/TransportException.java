/*
 * ServiceException subtype with a caller-supplied code, caught by PendingCall when it creates its
 * handle.
 */
package app.ipc;

public final class TransportException extends ServiceException {
   public TransportException(int code, String message) {
      super(code, message);
   }
}
