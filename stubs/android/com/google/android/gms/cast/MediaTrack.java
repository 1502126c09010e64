// Stand-in for the Google Cast framework (not served here): an audio or text track of a cast item.
package com.google.android.gms.cast;

public class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;

    private final long id;
    private final int type;
    private String language;

    private MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public static class Builder {
        private final MediaTrack track;

        /**
         * Takes any type; the real builder throws IllegalArgumentException for an unknown track
         * type.
         */
        public Builder(long id, int type) {
            track = new MediaTrack(id, type);
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
