// Stand-in for androidx.tvprovider (not served by the registries): a "Continue watching" entry.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

public final class WatchNextProgram {
    final ContentValues values;

    WatchNextProgram(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        /**
         * Public here so callers put columns directly; androidx keeps builder values protected
         * behind setters.
         */
        public final ContentValues values = new ContentValues();

        public Builder setPosterArtUri(Uri uri) {
            values.put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, uri.toString());
            return this;
        }

        public Builder setIntentUri(Uri uri) {
            values.put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, uri.toString());
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(new ContentValues(values));
        }
    }
}
