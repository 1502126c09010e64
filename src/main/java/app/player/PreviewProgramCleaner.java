/*
 * Singleton that asks the TV provider, through the ContentResolver, to delete the rows in its
 * channels table whose type is 'TYPE_PREVIEW'.
 */
package app.player;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import androidx.tvprovider.media.tv.TvContractCompat;

public final class PreviewProgramCleaner {

    public static final PreviewProgramCleaner instance;

    static {
        PreviewProgramCleaner previewProgramCleaner = new PreviewProgramCleaner();
        instance = previewProgramCleaner;
    }

    /**
     * The method is synchronized on the single instance, so concurrent calls delete one after
     * another. The row count returned by delete is ignored.
     */
    public final synchronized void clearPreviewPrograms(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = TvContractCompat.Channels.CONTENT_URI;
        String string = "type='TYPE_PREVIEW'";
        contentResolver.delete(uri, string, null);
    }

}
