/*
 * Supplies the Cast framework with its options when the framework calls getCastOptions. The
 * receiver application id is read at that moment from the app config held by the data provider.
 * The media options combine three things: a notification with play/pause and stop-casting actions,
 * the activity opened as the expanded controller, and an image picker that chooses the artwork.
 * The reconnection service is switched on, and no extra session providers are offered.
 */
package app.norvator.tv.norvator.playback.chromecast;

import android.content.Context;

import androidx.annotation.NonNull;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.tvapi.TVApiMainActivity;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    /**
     * Both overloads follow the same rule and ignore hints and type: with one image they take it,
     * and with two or more they take index 1. For example, three images yield the second. Metadata
     * that is null or has no images yields null, so no artwork is picked.
     */
    private static class ArtworkPicker extends ImagePicker {
        @Override public WebImage onPickImage(MediaMetadata metadata, @NonNull ImageHints hints) {
            if(metadata != null && metadata.hasImages()) {
                List<WebImage> webImages = metadata.getImages();
                if(webImages.size() == 1) { return webImages.get(0); }
                return webImages.get(1);
            }
            return null;
        }

        @Override public WebImage onPickImage(MediaMetadata metadata, int type) {
            if(metadata != null && metadata.hasImages()) {
                List<WebImage> webImages = metadata.getImages();
                if(webImages.size() == 1) { return webImages.get(0); }
                return webImages.get(1);
            }
            return null;
        }
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array lists indices into the actions list for the compact notification view: 0
        // is toggle playback and 1 is stop casting, so both are shown.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                        MediaIntentReceiver.ACTION_STOP_CASTING), new int[] { 0, 1 })
                .setTargetActivityClassName(PhantomPlayerActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new ArtworkPicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(TVApiMainActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(ExApplication.getDataProvider().getAppConfig().getCastReceiverApplicationId())
                .setCastMediaOptions(mediaOptions)
                .setEnableReconnectionService(true)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null is returned rather than an empty list, so no additional session providers are
        // added.
        return null;
    }

}
