/*
 * Carries a UUID so that the SmartLib setUUID call can be posted and run later.
 */
package app.player;

import tv.zenmetor.smartlib.SmartLib;

/**
 * Hands the device's UUID to SmartLib (PlayerJsBridge.smartLibSetUUID). kind is the task's number
 * among the SmartLib tasks (8).
 */
public final class UuidTask implements Runnable {
    public final int kind;
    public final String uuid;

    public UuidTask(int kind, String uuid) {
        this.kind = kind;
        this.uuid = uuid;
    }

    @Override
    public final void run() {
        // The string is passed as given, with no check on its form.
        SmartLib.getInstance().setUUID(this.uuid);
    }
}
