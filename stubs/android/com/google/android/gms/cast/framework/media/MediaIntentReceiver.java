// Stand-in for the Google Cast framework (not served here): the media notification's actions,
// taken on the current session's device.
package com.google.android.gms.cast.framework.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class MediaIntentReceiver extends BroadcastReceiver {
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";
    public static final String ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING";

    /**
     * Handles only toggle and stop; the real receiver also takes skip, rewind, forward and
     * disconnect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        CastContext castContext = CastContext.getSharedInstance(context);
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        if (session == null || session.getRemoteMediaClient() == null) return;
        if (ACTION_TOGGLE_PLAYBACK.equals(intent.getAction())) session.getRemoteMediaClient().togglePlayback();
        if (ACTION_STOP_CASTING.equals(intent.getAction())) castContext.getSessionManager().endCurrentSession(true);
    }
}
