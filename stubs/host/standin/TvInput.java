// Stand-in for the TV box's tuner, part of the host (stubs/host): the device's TV input service
// ("tv_input", which TvView and TvContract talk to) with the one input of the box, the DVB tuner.
// It opens a session for each TvView, tunes a session to a channel of the TV provider (TvProvider)
// and reports that channel's tracks, selects tracks, takes the app's private commands and the
// time-shift commands, and marks channels browsable when asked; it prints what it is told, as the
// box would show it on screen. A channel that the provider does not hold leaves the video unavailable.
package standin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.PlaybackParams;
import android.media.tv.ITvInputClient;
import android.media.tv.ITvInputManager;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class TvInput implements InvocationHandler {
    public static final String INPUT_ID = "standin.tuner/.TunerInputService";
    private final Context context;
    private final Binder binder = new Binder();
    private final Map<IBinder, Session> sessions = new HashMap<>();

    /** One TvView's session: the channel it is tuned to and its state. */
    public static final class Session {
        final ITvInputClient client;
        final int seq;
        public String channel;
        public boolean paused;
        public float speed = 1f;

        Session(ITvInputClient client, int seq) {
            this.client = client;
            this.seq = seq;
        }
    }

    private TvInput(Context context) {
        this.context = context;
    }

    /** Publishes the service, as the device does before any app starts. */
    public static TvInput install(Context context) {
        TvInput input = new TvInput(context);
        ITvInputManager service = (ITvInputManager) Proxy.newProxyInstance(ITvInputManager.class.getClassLoader(),
                new Class<?>[]{ITvInputManager.class}, input);
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class, service);
        return input;
    }

    /** The sessions open now, in the order the app opened them. */
    public List<Session> sessions() {
        synchronized (sessions) {
            List<Session> open = new ArrayList<>(sessions.values());
            open.sort((a, b) -> a.seq - b.seq);
            return open;
        }
    }

    private static void print(String line) {
        System.out.println("  tv input: " + line);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws RemoteException {
        Session session = args != null && args.length > 0 && args[0] instanceof IBinder ? sessions.get(args[0]) : null;
        switch (method.getName()) {
            case "asBinder":
                return binder;
            case "getTvInputList":
                // The input list is always empty here, though sessions can still be opened on
                // INPUT_ID; the platform's service lists the installed inputs.
                return new ArrayList<>();
            case "createSession": {
                ITvInputClient client = (ITvInputClient) args[0];
                int seq = (Integer) args[4];
                if (!INPUT_ID.equals(args[1])) {
                    print("no input " + args[1]);
                    client.onSessionCreated((String) args[1], null, null, seq);
                    return null;
                }
                Binder token = new Binder();
                synchronized (sessions) {
                    sessions.put(token, new Session(client, seq));
                }
                client.onSessionCreated(INPUT_ID, token, null, seq);
                return null;
            }
            case "releaseSession":
                synchronized (sessions) {
                    sessions.remove(args[0]);
                }
                return null;
            case "tune":
                if (session != null) tune(session, (Uri) args[1], (Bundle) args[2]);
                return null;
            case "selectTrack":
                if (session != null) {
                    print("selects " + ((Integer) args[1] == TvTrackInfo.TYPE_AUDIO ? "audio" : "subtitles") + " " + args[2]);
                    session.client.onTrackSelected((Integer) args[1], (String) args[2], session.seq);
                }
                return null;
            case "sendAppPrivateCommand":
                if (session != null) print(args[1] + " " + describe((Bundle) args[2]));
                return null;
            case "timeShiftPause":
                if (session != null) {
                    // Pausing only records the state and prints it; no playback position is kept,
                    // so a later timeShiftSeekTo changes nothing.
                    session.paused = true;
                    print("time-shift paused on " + session.channel);
                }
                return null;
            case "timeShiftResume":
                if (session != null) {
                    session.paused = false;
                    print("time-shift resumed on " + session.channel);
                }
                return null;
            case "timeShiftSeekTo":
                if (session != null) print("time-shift to " + args[1] + " on " + session.channel);
                return null;
            case "timeShiftSetPlaybackParams":
                if (session != null) {
                    session.speed = ((PlaybackParams) args[1]).getSpeed();
                    print("time-shift at speed " + session.speed + " on " + session.channel);
                }
                return null;
            case "requestChannelBrowsable": {
                // the user agrees to show the app's channel on the home screen
                ContentValues browsable = new ContentValues();
                browsable.put("browsable", 1);
                // Sets the channel's browsable column at once, where the platform's service hands
                // the request on to the launcher to ask the user.
                context.getContentResolver().update((Uri) args[0], browsable, null, null);
                print("channel " + args[0] + " shown on the home screen");
                return null;
            }
            default:
                // Any other call does nothing and returns false, 0, 0L or null by its return type,
                // unlike the platform's service.
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                return type == long.class ? 0L : null;
        }
    }

    /** Tunes to the channel of the TV provider that the URI names: its audio in two languages and subtitles. */
    private void tune(Session session, Uri channelUri, Bundle params) throws RemoteException {
        List<TvTrackInfo> tracks = new ArrayList<>();
        session.channel = null;
        session.paused = false;
        session.speed = 1f;
        try (Cursor channel = context.getContentResolver().query(channelUri, new String[]{"display_number", "display_name", "input_id"}, null, null, null)) {
            if (channel != null && channel.moveToFirst() && INPUT_ID.equals(channel.getString(2))) {
                session.channel = channel.getString(0) + " " + channel.getString(1);
            }
        }
        if (session.channel == null) {
            print("cannot tune to " + channelUri + ": no such channel");
            session.client.onTracksChanged(tracks, session.seq);
            session.client.onVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN, session.seq);
            return;
        }
        print("tuned to " + session.channel + " (" + channelUri + ", " + describe(params) + ")");
        // The tracks are fixed here, the same three for every channel, where on the device they
        // come from the tuned input's own session.
        tracks.add(new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "audio-nl").setLanguage("nl").setAudioChannelCount(2).build());
        tracks.add(new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "audio-en").setLanguage("en").setAudioChannelCount(2).build());
        tracks.add(new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, "subtitles-nl").setLanguage("nl").build());
        session.client.onTracksChanged(tracks, session.seq);
        session.client.onTrackSelected(TvTrackInfo.TYPE_AUDIO, "audio-nl", session.seq);
        session.client.onVideoAvailable(session.seq);
    }

    private static String describe(Bundle bundle) {
        if (bundle == null) return "{}";
        StringBuilder out = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            out.append(out.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return out.append('}').toString();
    }
}
