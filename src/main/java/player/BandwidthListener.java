/*
 * Gives the bandwidth meter's event listener type a local name, adding no members.
 */
package player;

import androidx.media3.exoplayer.upstream.BandwidthMeter;

public interface BandwidthListener extends BandwidthMeter.EventListener {
}
