/*
 * Turns the calling thread into a looper thread. Under initLock it creates SmartLibManager's
 * handler and callback registry, then wakes any waiters with notifyAll, and then loops until the
 * looper quits. Both fields are published before notifyAll, so a waiter that wakes on initLock
 * finds them set.
 */
package app.player;

import android.os.Looper;

/**
 * The SmartLib thread's body (SmartLibManager starts it once): its looper runs
 * SmartLibManager.handler. kind is the runnable's number among the app's threads (1, SmartLib).
 */
public final class LoopRunnable implements Runnable {
    public final int kind;

    public LoopRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        Looper.prepare();
        synchronized (SmartLibManager.initLock) {
            SmartLibManager.handler = new SmartLibHandler(Looper.myLooper());
            SmartLibManager.callbacks = new CallbackRegistry();
            SmartLibManager.initLock.notifyAll();
        }
        Looper.loop();
    }
}
