package app.player;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.zenmetor.smartlib.session.streaming.StreamingSession;

/**
 * Which player each SmartLib streaming session reports to.
 */
public final class CallbackRegistry {
    public final Map<StreamingSession, PlayerSession> players = new ConcurrentHashMap<>();
}
