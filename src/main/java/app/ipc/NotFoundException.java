/*
 * ServiceException subtype that always carries error code 603.
 */
package app.ipc;

public final class NotFoundException extends ServiceException {
   public NotFoundException(String message) {
      super(603, message);
   }
}
