package app.player;

/**
 * SmartLib's callbacks of the app, made on SmartLib's thread (LoopRunnable) and read when a
 * streaming session is made (PlayerSetup.createSmartLibManager); the app registers none of its own.
 */
public final class CallbackRegistry {
}
