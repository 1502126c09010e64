/*
 * Empty holder that getActivationState returns once its reply has been parsed.
 */
package app.ipc;

public final class ActivationStateInfo {
}
