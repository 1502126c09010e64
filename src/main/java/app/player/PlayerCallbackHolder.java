/*
 * Holds one replaceable callback; volatile makes each reassignment visible to other threads at
 * once.
 */
package app.player;

import kotlin.jvm.functions.Function1;

public final class PlayerCallbackHolder {
    public volatile Function1 callback;
}
