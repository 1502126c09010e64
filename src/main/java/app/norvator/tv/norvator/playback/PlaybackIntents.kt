/*
 * Builds intents for the details activity that carry a MediaIdentifier under one extra key. A VOD
 * gets its id and no autoplay. A channel gets its url as the asset id, with autoplay on.
 */
package app.norvator.tv.norvator.playback

import android.content.Context
import android.content.Intent
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity

/** Intents that open a title's details, where it plays. */
object PlaybackIntents {

    @JvmStatic
    fun fromVod(vod: Vod): MediaIdentifier = MediaIdentifier(MediaIdentifier.Type.VOD, vod.id)

    @JvmStatic
    fun createIntent(context: Context, vod: Vod): Intent = detailsIntent(context, fromVod(vod))
}

/** Opens [channel]'s details, where it plays at once. */
fun Context.getPlaybackIntent(channel: Channel): Intent =
    detailsIntent(this, MediaIdentifier(MediaIdentifier.Type.ASSET, channel.url, true))

private fun detailsIntent(context: Context, mediaIdentifier: MediaIdentifier): Intent =
    Intent(context, TvApiDetailsActivity::class.java).putExtra("tv.norvator.app.tvstick.extra.MediaIdentifier", mediaIdentifier)
