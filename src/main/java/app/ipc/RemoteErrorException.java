/*
 * ServiceException subtype with a code supplied by the caller; remoteError creates one with 605.
 */
package app.ipc;

public final class RemoteErrorException extends ServiceException {
   public RemoteErrorException(int code, String message) {
      super(code, message);
   }
}
