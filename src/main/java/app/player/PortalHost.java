/*
 * Lets code ask its host to finish without knowing the host's concrete type.
 */
package app.player;

/**
 * Has a single abstract method, so it can be implemented with a lambda.
 */
public interface PortalHost {
   void finish();
}
