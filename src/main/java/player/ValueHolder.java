package player;

/**
 * Five untyped mutable slots. Readers must cast each value back to the type the writer stored.
 */
public final class ValueHolder {
    public Object first;
    public Object fourth;
    public Object fifth;
    public Object second;
    public Object third;
}
