/*
 * Supplies one pre-built DRM session manager for every media item, so all playback shares its
 * sessions and license setup.
 */
package player;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

public final class FixedDrmSessionManagerProvider implements DrmSessionManagerProvider {
    public final DefaultDrmSessionManager drmSessionManager;

    public FixedDrmSessionManagerProvider(DefaultDrmSessionManager defaultDrmSessionManager) {
        this.drmSessionManager = defaultDrmSessionManager;
    }

    @Override
    public final DrmSessionManager get(MediaItem mediaItem) {
        // The mediaItem argument is ignored; no per-item lookup happens.
        return this.drmSessionManager;
    }
}
