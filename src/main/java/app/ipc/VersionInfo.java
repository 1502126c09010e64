/*
 * Empty holder that getVersionInfo returns after reading its reply fields.
 */
package app.ipc;

public final class VersionInfo {
}
