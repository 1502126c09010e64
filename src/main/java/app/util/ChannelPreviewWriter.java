/*
 * Copies an image from a content URI into a TV channel's logo. The image is decoded to a bitmap
 * and then re-encoded as a PNG into the provider's logo URI for that channel id; any failure gives
 * false.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores a preview channel's logo in the TV provider (JsBridge.addPreviewChannel): the image at
 * logoUri is written as a PNG to the channel's logo.
 */
public final class ChannelPreviewWriter {
    private ChannelPreviewWriter() {
    }

    public static boolean storeChannelLogo(Context context, long channelId, Uri logoUri) {
        try (InputStream in = context.getContentResolver().openInputStream(logoUri)) {
            Bitmap logo = BitmapFactory.decodeStream(in);
            // An image that does not decode returns false before the channel's logo is opened for
            // writing.
            if (logo == null) return false;
            try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
                // PNG is lossless, so the quality of 100 has no effect. A null stream from the
                // provider counts as a failure, like a failed compress.
                return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
