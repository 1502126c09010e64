/*
 * Runnable that, when run, applies its stored integer level to the LoggerManager instance obtained
 * through Companion.getInstance().
 */
package app.player;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public final class LogLevelSetter
        implements Runnable {
    public final int logLevel;
    public LogLevelSetter(int logLevel) {
        this.logLevel = logLevel;
    }

    public final void run() {
        LoggerManager.Companion.getInstance().setLogLevel(this.logLevel);
    }
}
