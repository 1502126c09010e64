/*
 * Holds the list of formats to exclude from playback. The capacity only sizes the list's initial
 * storage; the list always starts empty.
 */
package core;

import androidx.media3.common.Format;

import java.util.ArrayList;

/**
 * What the player shares with its adaptive track selections: the formats that are not to be
 * played (BitrateLimitedTrackSelection skips every track with the bitrate of one of them).
 */
public final class PlayerBridge {
    public final ArrayList<Format> excludedFormats;

    public PlayerBridge(int capacity) {
        this.excludedFormats = new ArrayList<>(capacity);
    }
}
