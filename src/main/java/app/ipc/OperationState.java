/*
 * Mutable record of an operation's handle, status, index and count.
 */
package app.ipc;

public final class OperationState {
   public int handle;

   public int status;

   public int index;

   public int count;

   public OperationState() {
   }
}
