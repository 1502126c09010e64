// Stand-in for androidx.tvprovider (not served by the registries): an app's channel on the
// Android TV home screen.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

public final class PreviewChannel {
    final ContentValues values;
    final Uri logo;

    PreviewChannel(ContentValues values, Uri logo) {
        this.values = values;
        this.logo = logo;
    }

    public long getId() {
        return Rows.getLong(values, TvContract.Channels._ID, -1);
    }

    public String getInternalProviderId() {
        return values.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID);
    }

    public boolean isBrowsable() {
        return Rows.getLong(values, TvContract.Channels.COLUMN_BROWSABLE, 0) == 1;
    }

    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(TvContract.Channels._ID);
        return copy;
    }

    public static final class Builder {
        private final ContentValues values;
        private Uri logo;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(PreviewChannel other) {
            values = new ContentValues(other.values);
            logo = other.logo;
        }

        public Builder setLogo(Uri logo) {
            this.logo = logo;
            return this;
        }

        /**
         * A null uri throws here; the library's builder stores null for that column instead.
         */
        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri.toString());
            return this;
        }

        public Builder setInternalProviderId(String id) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, id);
            return this;
        }

        public Builder setDisplayName(String name) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, name);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(TvContract.Channels.COLUMN_DESCRIPTION, description);
            return this;
        }

        public Builder setInternalProviderFlag1(long flag) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_FLAG1, flag);
            return this;
        }

        public Builder setInternalProviderFlag2(long flag) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_FLAG2, flag);
            return this;
        }

        public Builder setInternalProviderFlag3(long flag) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_FLAG3, flag);
            return this;
        }

        public PreviewChannel build() {
            values.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
            return new PreviewChannel(new ContentValues(values), logo);
        }
    }
}
