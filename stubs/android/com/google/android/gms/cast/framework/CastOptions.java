// Stand-in for the Google Cast framework (not served here): the options a Cast session starts with.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private final String receiverApplicationId;
    private final CastMediaOptions castMediaOptions;
    private final boolean reconnectionServiceEnabled;

    private CastOptions(Builder builder) {
        receiverApplicationId = builder.receiverApplicationId;
        castMediaOptions = builder.castMediaOptions;
        reconnectionServiceEnabled = builder.reconnectionServiceEnabled;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    public boolean getEnableReconnectionService() {
        return reconnectionServiceEnabled;
    }

    public static class Builder {
        private String receiverApplicationId;
        /**
         * Stays null unless set, whereas the Cast framework's builder starts with default media
         * options.
         */
        private CastMediaOptions castMediaOptions;
        /**
         * Defaults to false here; the Cast framework's builder enables the reconnection service
         * unless told otherwise.
         */
        private boolean reconnectionServiceEnabled;

        public Builder setReceiverApplicationId(String id) {
            receiverApplicationId = id;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions options) {
            castMediaOptions = options;
            return this;
        }

        public Builder setEnableReconnectionService(boolean enabled) {
            reconnectionServiceEnabled = enabled;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(this);
        }
    }
}
