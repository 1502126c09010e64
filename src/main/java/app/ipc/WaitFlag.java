/*
 * Monitor whose ready flag Operation.release sets once before notifying waiters.
 */
package app.ipc;

public final class WaitFlag {
   public boolean ready;
}
