/*
 * Holds one integer constant, zero, assigned in a static initializer.
 */
package app.ipc;

public abstract class Constants {
   public static final int ZERO;

   static {
      ZERO = 0;
   }
}
