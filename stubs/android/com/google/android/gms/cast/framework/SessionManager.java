// Stand-in for the Google Cast framework (not served here): starts a session on a device the user
// picks (it connects a moment later, on the main thread, as a device answers) and ends it.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final Context context;
    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CastSession current;

    SessionManager(Context context, CastContext castContext) {
        this.context = context;
        this.castContext = castContext;
    }

    /**
     * The type is ignored; the real manager reports only sessions of that class to the listener.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.add(listener);
    }

    /** The session that is connected or connecting, if any. */
    public CastSession getCurrentCastSession() {
        return current;
    }

    public void startSession(CastDevice device) {
        endCurrentSession(true);
        CastSession session = new CastSession(context, castContext.getCastOptions(), device);
        current = session;
        castContext.stateChanged();
        // Connects on the next main-thread turn; a real session waits for the receiver app and can
        // fail to start.
        handler.post(() -> {
            if (current != session) return;
            session.setConnected(true);
            castContext.stateChanged();
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
                listener.onSessionStarted(session, session.getSessionId());
            }
        });
    }

    /** Ends the session; [stopCasting] also stops what the device plays. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        if (stopCasting && session.getRemoteMediaClient() != null) session.getRemoteMediaClient().stop();
        session.setConnected(false);
        current = null;
        castContext.stateChanged();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
