/*
 * Holds five untyped, mutable references, each null until assigned.
 */
package player;

public final class ValueHolder {
    public Object player;
    public Object smartLibManager;
    public Object fifth;
    public Object bandwidthMeter;
    public Object trackSelector;
}
