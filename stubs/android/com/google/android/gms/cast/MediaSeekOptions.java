// Stand-in for the Google Cast framework (not served here): where a seek on the device goes.
package com.google.android.gms.cast;

/**
 * Only a position; real options also hold resume state.
 */
public class MediaSeekOptions {
    private long position;

    public long getPosition() {
        return position;
    }

    public static class Builder {
        private final MediaSeekOptions options = new MediaSeekOptions();

        public Builder setPosition(long position) {
            options.position = position;
            return this;
        }

        public MediaSeekOptions build() {
            return options;
        }
    }
}
