// Stand-in for the device's audio output: it plays what the player writes at its sample rate, as time
// passes on the device's clock. Robolectric's own AudioTrack counts all it is given as played at once,
// so a player would run through its whole stream in a moment. Registered in robolectric.properties.
package standin;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    /** Frames played before the last start, and the device's uptime at that start while it plays. */
    private long played;
    private long startedAt = -1;

    @Implementation
    @Override
    protected void play() {
        super.play();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        played = head();
        startedAt = -1;
        Shadow.directlyOn(track, AudioTrack.class, "pause");
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        played = 0;
        // Flushing while playing sets the head back to zero and restarts the count from now,
        // whereas Android's AudioTrack.flush does nothing unless the track is stopped or paused.
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    /** What has played: no more than was written. */
    private long head() {
        long byClock = played + (startedAt < 0 ? 0 : (SystemClock.uptimeMillis() - startedAt) * track.getSampleRate() / 1000);
        return Math.min(super.getPlaybackHeadPosition(), byClock);
    }
}
