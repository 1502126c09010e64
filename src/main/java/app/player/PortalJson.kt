/*
 * Turns the portal's JSON into the player's value types by pulling tokens from an
 * android.util.JsonReader one field at a time. Every read method goes through readObject, which
 * opens an object, hands each field name to a when block and closes it. Each branch must consume
 * exactly one value so that the reader stays aligned for the next name. Nullable fields go through
 * skipNull or nextString, which take in a JSON null and yield Kotlin null. deepLink stands apart
 * and builds the asset URI that WatchNextWriter stores as a program's intent.
 */
package app.player

import android.net.Uri
import android.util.JsonReader
import android.util.JsonToken

/**
 * Reads the JSON the portal's script hands the bridges (a stream to play, a preview-channel asset,
 * a watch-next entry) and builds an asset's deep link. The keys are the fields' names; a key that
 * is not known is skipped, and a missing one is null (or 0).
 */
object PortalJson {

    /** {"url", "videoType", "drm": {"system", "laUrl", "customData"}, "smartLibMetadata": {"params": [{"key", "value"}], "ssaiEnabled"}, "initialPosition"} */
    @JvmStatic
    fun readMediaUrl(reader: JsonReader): MediaUrl {
        var url: String? = null
        var videoType = 0
        var drm: DrmInfo? = null
        var metadata: SmartLibMetadata? = null
        var initialPosition: Long? = null
        // A key seen twice keeps its last value, since each branch just assigns. videoType is read
        // without skipNull, so a JSON null there makes nextInt throw.
        readObject(reader) { name ->
            when (name) {
                "url" -> url = nextString(reader)
                "videoType" -> videoType = reader.nextInt()
                "drm" -> drm = if (skipNull(reader)) null else readDrm(reader)
                "smartLibMetadata" -> metadata = if (skipNull(reader)) null else readSmartLibMetadata(reader)
                "initialPosition" -> initialPosition = if (skipNull(reader)) null else reader.nextLong()
                else -> reader.skipValue()
            }
        }
        // A missing or null "url" makes !! throw NullPointerException, and only after the whole
        // object has been read.
        return MediaUrl(url!!, videoType, drm, metadata, initialPosition)
    }

    /**
     * Reached only after skipNull has ruled out a null "drm", so the reader sits at an object's
     * start. Any of the three fields may stay null.
     */
    private fun readDrm(reader: JsonReader): DrmInfo {
        var system: String? = null
        var laUrl: String? = null
        var customData: String? = null
        readObject(reader) { name ->
            when (name) {
                "system" -> system = nextString(reader)
                "laUrl" -> laUrl = nextString(reader)
                "customData" -> customData = nextString(reader)
                else -> reader.skipValue()
            }
        }
        return DrmInfo(system, laUrl, customData)
    }

    /**
     * An absent "params" gives an empty list, not null. A second "params" key appends to the same
     * list instead of replacing it.
     */
    private fun readSmartLibMetadata(reader: JsonReader): SmartLibMetadata {
        val params = ArrayList<SmartLibParam>()
        var ssaiEnabled: Boolean? = null
        readObject(reader) { name ->
            when (name) {
                "params" -> {
                    // "params" gets no null check, so a JSON null here makes beginArray throw.
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // These are reset for each element, so a param missing "key" or "value"
                        // gets null there rather than the previous element's value.
                        var key: String? = null
                        var value: String? = null
                        readObject(reader) { field ->
                            when (field) {
                                "key" -> key = nextString(reader)
                                "value" -> value = nextString(reader)
                                else -> reader.skipValue()
                            }
                        }
                        params.add(SmartLibParam(key, value))
                    }
                    // Closes the array once hasNext is false, so the enclosing readObject can go
                    // on to the next name.
                    reader.endArray()
                }
                "ssaiEnabled" -> ssaiEnabled = if (skipNull(reader)) null else reader.nextBoolean()
                else -> reader.skipValue()
            }
        }
        return SmartLibMetadata(params, ssaiEnabled)
    }

    /** {"id", "title", "image", "type"} */
    @JvmStatic
    fun readAsset(reader: JsonReader): Asset {
        // No key is required here, so an empty object {} yields an Asset whose four fields are all
        // null.
        var id: String? = null
        var title: String? = null
        var image: String? = null
        var type: String? = null
        readObject(reader) { name ->
            when (name) {
                "id" -> id = nextString(reader)
                "title" -> title = nextString(reader)
                "image" -> image = nextString(reader)
                "type" -> type = nextString(reader)
                else -> reader.skipValue()
            }
        }
        return Asset(id, title, image, type)
    }

    /** {"watchNextType", "title", "posterArtUrl", "assetId", "position", "duration", "assetType", "contentOwnerUrl"} */
    @JvmStatic
    fun readWatchNextAsset(reader: JsonReader): WatchNextAsset {
        // Every int is read with nextInt, which throws when a number does not fit in 32 bits. For
        // position or duration, 2147483647 ms (about 24.8 days) is the largest value that reads.
        var watchNextType = 0
        var title: String? = null
        var posterArtUrl: String? = null
        var assetId: String? = null
        var position = 0
        var duration = 0
        var assetType = 0
        var contentOwnerUrl: String? = null
        readObject(reader) { name ->
            when (name) {
                "watchNextType" -> watchNextType = reader.nextInt()
                "title" -> title = nextString(reader)
                "posterArtUrl" -> posterArtUrl = nextString(reader)
                "assetId" -> assetId = nextString(reader)
                "position" -> position = reader.nextInt()
                "duration" -> duration = reader.nextInt()
                "assetType" -> assetType = reader.nextInt()
                "contentOwnerUrl" -> contentOwnerUrl = nextString(reader)
                else -> reader.skipValue()
            }
        }
        return WatchNextAsset(watchNextType, title, posterArtUrl, assetId, position, duration, assetType, contentOwnerUrl)
    }

    /** The link that opens an asset in the app: https://<domain>/details/<id>, or .../play/<id> to play it at once. */
    @JvmStatic
    fun deepLink(assetId: String?, domain: String, play: Boolean): Uri = Uri.Builder()
        .scheme("https")
        .authority(domain)
        .appendPath(if (play) "play" else "details")
        .appendPath(assetId)
        .build()

    /**
     * Expects the reader at an object's start and calls field once per name. If field leaves its
     * value unread, the next nextName finds a value where a name should be and throws.
     */
    private inline fun readObject(reader: JsonReader, field: (String) -> Unit) {
        reader.beginObject()
        while (reader.hasNext()) field(reader.nextName())
        // Reached only after hasNext reports no more names, so endObject finds the closing brace.
        reader.endObject()
    }

    /**
     * peek consumes nothing, so a non-null value is left for the caller to read, while a null is
     * consumed here and true is returned.
     */
    private fun skipNull(reader: JsonReader): Boolean =
        (reader.peek() == JsonToken.NULL).also { if (it) reader.nextNull() }

    /**
     * JsonReader's nextString also returns a number in string form, so "id": 42 reads as "42".
     */
    private fun nextString(reader: JsonReader): String? = if (skipNull(reader)) null else reader.nextString()
}
