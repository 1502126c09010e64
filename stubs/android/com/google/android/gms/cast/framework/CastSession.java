// Stand-in for the Google Cast framework (not served here): a session with one Cast device, and
// the device's media client while it is connected.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.UUID;

public class CastSession {
    private final CastDevice device;
    private final RemoteMediaClient remoteMediaClient;
    private final String sessionId = UUID.randomUUID().toString();
    private boolean connected;

    CastSession(Context context, CastOptions options, CastDevice device) {
        this.device = device;
        remoteMediaClient = new RemoteMediaClient(context, options, device);
    }

    public CastDevice getCastDevice() {
        return device;
    }

    /** The device's media client; null until the session has connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    public boolean isConnected() {
        return connected;
    }

    String getSessionId() {
        return sessionId;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }
}
