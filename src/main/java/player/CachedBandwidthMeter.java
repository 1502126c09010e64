/*
 * A BandwidthMeter that forwards every call to one DefaultBandwidthMeter built from the context,
 * so it measures just as the default meter does. Its static fields let a single meter outlive one
 * player, so a later player starts from the estimate already gathered.
 */
package player;

import android.content.Context;
import android.os.Handler;

import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

/**
 * The bandwidth meter that players share: PlayerSetupTask keeps one for a minute (instance,
 * createdAt, under LOCK) so a new player starts from the estimate of the one before it.
 */
public final class CachedBandwidthMeter implements BandwidthMeter {
    /**
     * The class never reads or writes instance or createdAt itself. They are plain static fields
     * with no synchronization of their own, so any access to them goes through this lock.
     */
    public static final Object LOCK = new Object();
    public static CachedBandwidthMeter instance;
    public static long createdAt;

    private final DefaultBandwidthMeter meter;

    public CachedBandwidthMeter(Context context) {
        this.meter = new DefaultBandwidthMeter.Builder(context).build();
    }

    @Override
    public long getBitrateEstimate() {
        return meter.getBitrateEstimate();
    }

    @Override
    public TransferListener getTransferListener() {
        // This returns the inner meter's listener, so the data sources that report transfers to it
        // feed the same estimate that getBitrateEstimate returns.
        return meter.getTransferListener();
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        meter.addEventListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        meter.removeEventListener(eventListener);
    }
}
