/*
 * Screens give a page name, null when they have none, plus extra parameters.
 */
package app.norvator.tv.norvator.tracking.screen;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

/**
 * A screen that the analytics tracker names when it is resumed or paused.
 */
public interface TrackedScreen {
    @Nullable
    String getPageName();

    /**
     * Screens without parameters inherit an immutable empty map.
     */
    default Map<String, String> getTrackingParams() {
        return Collections.emptyMap();
    }
}
