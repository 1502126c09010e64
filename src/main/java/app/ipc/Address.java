/*
 * Empty type; each VcsClass that getVcsClasses parses gets fresh source and target instances.
 */
package app.ipc;

public final class Address {
}
