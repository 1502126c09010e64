/*
 * Empty holder that getNetworkState returns once its reply has been parsed.
 */
package app.ipc;

public final class NetworkStateInfo {
}
