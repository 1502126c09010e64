/*
 * Binds a Handler to the given Looper, so work posted to it runs on that looper's thread.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of SmartLib's own thread (LoopRunnable).
 */
public final class SmartLibHandler extends Handler {
    public SmartLibHandler(Looper looper) {
        super(looper);
    }
}
