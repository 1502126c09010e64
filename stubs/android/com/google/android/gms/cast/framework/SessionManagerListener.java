// Stand-in for the Google Cast framework (not served here): told when a session on a device
// starts and ends.
package com.google.android.gms.cast.framework;

/**
 * The real interface has more session callbacks.
 */
public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
