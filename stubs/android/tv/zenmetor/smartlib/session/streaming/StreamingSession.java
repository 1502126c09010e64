// Stand-in for the SmartLib SDK (proprietary, not served): one stream's session. It keeps the custom
// parameters the app sets; with advertising on, its ad breaks are the parameters named "adBreak",
// each "<start ms>,<duration ms>,<number of ads>" in the stream's time. Once the attached player is
// ready it hands the app's data listener the breaks, and as the player's position passes them it
// calls the app's events listener (break begins, each ad begins, becomes skippable and ends, break
// ends). A position of the programme maps to the stream's by the breaks before it.
package tv.zenmetor.smartlib.session.streaming;

import android.os.Handler;

import androidx.media3.common.Player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.zenmetor.smartlib.ad.AdBreakData;
import tv.zenmetor.smartlib.ad.AdData;
import tv.zenmetor.smartlib.ad.AdManager;

/**
 * Polling starts only if activateAdvertising came before attachPlayer, then reruns every 200 ms on
 * the player's looper until stopStreamingSession. The first poll at STATE_READY builds the
 * schedule once: each break splits evenly into its ads, and an ad longer than SKIP_AFTER_MS turns
 * skippable that long after its start, else its skip position is -1. Events fire for moments in
 * (last position, position], so a jump back fires nothing, but replaying repeats them. Example:
 * "5000,3000,2" gives ads at 5000 and 6500, 1500 ms each, skippable at 6000 and 7500.
 */
public class StreamingSession extends AbstractSession {
    /** How long an ad plays before it can be skipped. */
    private static final long SKIP_AFTER_MS = 1000;
    public final Map<String, String> customParameters = new LinkedHashMap<>();
    private final List<String> adBreakParameters = new ArrayList<>();
    private boolean advertising;
    private AdManager.AdEventsListener adEventsListener;
    private AdManager.AdDataListener adDataListener;
    private Player player;
    private Handler handler;
    private ArrayList<AdBreakData> breaks;
    private long lastPosition;

    public void setCustomParameter(String key, String value) {
        customParameters.put(key, value);
        if ("adBreak".equals(key)) adBreakParameters.add(value);
    }

    public void activateAdvertising() {
        advertising = true;
    }

    public void setAdEventsListener(AdManager.AdEventsListener listener) {
        adEventsListener = listener;
    }

    public void setAdDataListener(AdManager.AdDataListener listener) {
        adDataListener = listener;
    }

    @Override
    public void attachPlayer(Object player) {
        this.player = (Player) player;
        if (!advertising) return;
        handler = new Handler(this.player.getApplicationLooper());
        handler.post(this::follow);
    }

    /** The stream position to play for a position of the programme: later by each ad break before it. */
    public long getPositionForPlayback(long position, boolean isDVBJson) {
        long stream = position;
        if (breaks != null) {
            for (AdBreakData adBreak : breaks) {
                if (adBreak.getStartPosition() <= stream) stream += adBreak.getDuration();
            }
        }
        return stream;
    }

    public void stopStreamingSession() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        player = null;
    }

    private ArrayList<AdBreakData> schedule() {
        ArrayList<AdBreakData> schedule = new ArrayList<>();
        for (String parameter : adBreakParameters) {
            String[] parts = parameter.split(",");
            long start = Long.parseLong(parts[0].trim()), duration = Long.parseLong(parts[1].trim());
            int count = Math.max(1, Integer.parseInt(parts[2].trim()));
            String id = "break-" + (schedule.size() + 1);
            List<AdData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                long adStart = start + duration * i / count, adDuration = duration / count;
                ads.add(new AdData("creative-" + (schedule.size() + 1) + "-" + (i + 1), id + "-ad-" + (i + 1), adStart,
                        adDuration > SKIP_AFTER_MS ? adStart + SKIP_AFTER_MS : -1, adDuration, i + 1, null));
            }
            schedule.add(new AdBreakData(id, start, duration, ads));
        }
        schedule.sort((a, b) -> Long.compare(a.getStartPosition(), b.getStartPosition()));
        return schedule;
    }

    /** Follows the player: the schedule once it is ready, then the ad events the position passes. */
    private void follow() {
        Player player = this.player;
        if (player == null) return;
        try {
            if (breaks == null && player.getPlaybackState() == Player.STATE_READY) {
                breaks = schedule();
                lastPosition = -1;
                if (adDataListener != null) adDataListener.onAdData(new ArrayList<>(breaks));
            }
            if (breaks != null) {
                long position = player.getCurrentPosition();
                if (position > lastPosition) passed(lastPosition, position);
                lastPosition = position;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        handler.postDelayed(this::follow, 200);
    }

    /** The events of the breaks and ads whose moments lie in (from, to]. */
    private void passed(long from, long to) throws IOException {
        if (adEventsListener == null) return;
        for (AdBreakData adBreak : breaks) {
            long end = adBreak.getStartPosition() + adBreak.getDuration();
            if (adBreak.getStartPosition() > to || end <= from) continue;
            if (adBreak.getStartPosition() > from) adEventsListener.onAdBreakBegin(adBreak);
            for (AdData ad : adBreak.getAds()) {
                long adEnd = ad.getStartPosition() + ad.getDuration();
                if (ad.getStartPosition() > from && ad.getStartPosition() <= to) adEventsListener.onAdBegin(ad, adBreak);
                if (ad.getSkipPosition() > from && ad.getSkipPosition() <= to) {
                    adEventsListener.onAdSkippable(ad, adBreak, ad.getSkipPosition() - ad.getStartPosition(),
                            adEnd - ad.getStartPosition(), end - ad.getStartPosition());
                }
                if (adEnd > from && adEnd <= to) adEventsListener.onAdEnd(ad, adBreak);
            }
            if (end <= to) adEventsListener.onAdBreakEnd(adBreak);
        }
    }
}
