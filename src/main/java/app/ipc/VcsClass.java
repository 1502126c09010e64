/*
 * Pairs a source and a target Address for one parsed class entry.
 */
package app.ipc;

public final class VcsClass {
   public Address source;

   public Address target;
}
