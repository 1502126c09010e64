/*
 * Checked exception that carries a numeric error code; remoteError wraps a message with code 605
 * as a RemoteErrorException.
 */
package app.ipc;

public class ServiceException extends Exception {
   public final int errorCode;

   public ServiceException(int code, String message) {
      super(message);
      this.errorCode = code;
   }

   public static RemoteErrorException remoteError(String message) {
      return new RemoteErrorException(605, message);
   }
}
