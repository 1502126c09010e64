// Stand-in for the Google Cast framework (not served here): what the sender asks a Cast device to
// play: the stream's address, live or not, its length, its metadata and its tracks.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_BUFFERED;
    private long streamDuration = -1;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks = new ArrayList<>();

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    /** The length in milliseconds; -1 when unknown (a live stream). */
    public long getStreamDuration() {
        return streamDuration;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            info.streamDuration = duration;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> tracks) {
            info.mediaTracks = new ArrayList<>(tracks);
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
