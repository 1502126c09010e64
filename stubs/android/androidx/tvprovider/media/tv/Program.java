// Stand-in for androidx.tvprovider (not served by the registries): a programme row of the guide.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;

public final class Program {
    final ContentValues values;

    Program(ContentValues values) {
        this.values = values;
    }

    /**
     * Copies every column of the current row, while the library reads only the programme columns
     * it knows.
     */
    public static Program fromCursor(Cursor cursor) {
        return new Program(Rows.read(cursor));
    }

    public String getTitle() {
        return values.getAsString(TvContract.Programs.COLUMN_TITLE);
    }

    public String getDescription() {
        return values.getAsString(TvContract.Programs.COLUMN_SHORT_DESCRIPTION);
    }

    public long getStartTimeUtcMillis() {
        return Rows.getLong(values, TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, -1);
    }

    public long getEndTimeUtcMillis() {
        return Rows.getLong(values, TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, -1);
    }
}
