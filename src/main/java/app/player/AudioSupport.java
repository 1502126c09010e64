/*
 * Caches one flag, whether the current audio output accepts E-AC3 JOC, which is worked out again
 * from Media3 AudioCapabilities on each update call. Until the first update, the flag is false.
 */
package app.player;

import android.content.Context;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.exoplayer.audio.AudioCapabilities;

/**
 * What the audio output takes, read from the device (again when HDMI audio is plugged in or out).
 */
public final class AudioSupport {
    public boolean isEac3JocSupported;

    public final void update(Context context) {
        AudioCapabilities capabilities = AudioCapabilities.getCapabilities(context, AudioAttributes.DEFAULT, null);
        this.isEac3JocSupported = capabilities.supportsEncoding(C.ENCODING_E_AC3_JOC);
    }
}
