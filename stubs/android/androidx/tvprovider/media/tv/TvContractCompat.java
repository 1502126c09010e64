// Stand-in for androidx.tvprovider (not served by the registries): the members the portal calls,
// on the platform's TvContract.
package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {
    private TvContractCompat() {
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
    }

    /**
     * Read from the platform TvContract, which has this table only from API 26; the library
     * defines the value itself.
     */
    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
        public static final String _ID = TvContract.WatchNextPrograms._ID;
        public static final String COLUMN_TITLE = TvContract.WatchNextPrograms.COLUMN_TITLE;
        public static final String COLUMN_SHORT_DESCRIPTION = TvContract.WatchNextPrograms.COLUMN_SHORT_DESCRIPTION;
        public static final String COLUMN_INTERNAL_PROVIDER_ID = TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID;
    }
}
