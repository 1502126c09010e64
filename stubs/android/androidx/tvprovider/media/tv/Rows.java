// Stand-in for androidx.tvprovider (not served by the registries): a row of the TV provider as the
// values of its columns, shared by the channel and programme classes.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

final class Rows {
    private Rows() {
    }

    static ContentValues read(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return values;
    }

    static long getLong(ContentValues values, String column, long orElse) {
        Long value = values.getAsLong(column);
        return value == null ? orElse : value;
    }
}
