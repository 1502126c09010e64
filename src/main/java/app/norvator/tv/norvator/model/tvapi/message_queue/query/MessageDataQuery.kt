/*
 * Builds the data payload of queue messages: one data class whose nullable fields Gson maps to
 * JSON keys, plus companion factories that fill only the fields each message name needs. Requests
 * such as play, ping, player events and recording scheduling set dataName and a Params object. The
 * remaining fields, such as recordings, rules, storage figures and error, are left null by every
 * factory here. They hold values only when set elsewhere or parsed from JSON.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import app.norvator.tv.norvator.model.tvapi.MsqRecording
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.message_queue.response.MsqRecordingResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.response.RuleResponse
import app.norvator.tv.norvator.model.tvapi.timeInMillis

import com.google.gson.annotations.SerializedName

/**
 * The JSON key for message is capitalized, unlike the other keys. success, reason and choice are
 * var, so a built instance can be changed after construction.
 */
data class MessageDataQuery(
    @SerializedName("name") val dataName: DataName,
    @SerializedName("params") val params: Params? = null,
    @SerializedName("source") val notifySource: NotifySource? = null,
    @SerializedName("asset") val assets: List<ShortAsset>? = null,
    @SerializedName("success") var success: Boolean? = null,
    @SerializedName("ready") val ready: Boolean? = null,
    @SerializedName("reason")  var reason: String? = null,
    @SerializedName("choice") var choice: String? = null,

    @SerializedName("error") val error: String? = null,

    @SerializedName("Message") val message: String? = null,
    @SerializedName("errorLevel") val errorLevel: String? = null,


    @SerializedName("recordings") val recordings: List<MsqRecordingResponse>? = null,
    @SerializedName("rules") val rules: List<RuleResponse>? = null,
    @SerializedName("supportsRecurringRecordings") val supportsRecurringRecordings: Boolean? = null,
    @SerializedName("storageTotalSpace") val storageTotalSpace: Long? = null,
    @SerializedName("storageFreeSpace") val storageFreeSpace: Long? = null,
) {
    /**
     * These properties use get(), so each read builds a fresh instance and a change to one of the
     * var fields never carries into later messages.
     */
    companion object {
        val discover get() = MessageDataQuery(DataName.DISCOVER)
        val lpvrStatus get() = MessageDataQuery(DataName.LPVR_STATUS)
        val recordings get() = MessageDataQuery(DataName.RECORDINGS)
        val recurringRecordings get() = MessageDataQuery(DataName.RECURRING_RECORDINGS)
        /**
         * A null stopMarker and the -1 marker both leave startPosition null; any other value, such
         * as 42000, is sent unchanged.
         */
        fun play(shortAsset: ShortAsset, stopMarker: Long?) = MessageDataQuery(
            DataName.PLAY,
            Params(
                type = shortAsset.type.type,
                id = shortAsset.id,
                startPosition = stopMarker.takeIf { it !=-1L }
            )
        )
        /**
         * Recordings are played under this fixed type string in place of an asset type, and
         * playback starts from the recording's progress.
         */
        private const val LPVR_PLAY = "LPVRRecording"
        fun playLpvr(msqRecording: MsqRecording) = MessageDataQuery(
            DataName.PLAY,
            Params(
                type = LPVR_PLAY,
                id = msqRecording.id,
                startPosition = msqRecording.progress
            )
        )
        /**
         * Marks the update request as coming from the user.
         */
        val requestUpdate get() = MessageDataQuery(DataName.UPDATE, Params(actor = Actor.USER))
        /**
         * Sends the position and player state for the current session. Unlike qosPlayerEvent, it
         * carries no asset type, and position may be null.
         */
        fun qosPing(
            sessionInitTime: Long, blob: String?, assetId: String,  position: Int?, playerState: PlayerState
        ) = MessageDataQuery(
            dataName = DataName.PING,
            params = Params(
                sessionInitTime = sessionInitTime,
                blob = blob,
                id = assetId,
                position = position,
                playerState = playerState
            )
        )
        /**
         * The caller picks the message name, for example EVENT_PLAY, EVENT_PAUSE or EVENT_SEEK;
         * nothing here checks that it is a player event.
         */
        fun qosPlayerEvent(
            playerEvent: DataName,
            sessionInitTime: Long,
            blob: String?,
            asset: ShortAsset,
            position: Int,
            actor: Actor,
        ) = MessageDataQuery(
            playerEvent,
            Params(
                sessionInitTime = sessionInitTime,
                type = asset.type.type,
                id = asset.id,
                position = position,
                blob = blob,
                actor = actor
            )
        )

        fun scheduleRecording(shortAsset: ShortAsset) = MessageDataQuery(
            DataName.SCHEDULE_RECORDING,
            Params(
                type = shortAsset.type.type,
                id = shortAsset.id,
            )
        )
        /**
         * Duration is the gap between the two timeInMillis() values, divided by 1000 and truncated
         * to Int. A gap of 5,400,000 gives 5400, and an end before the start gives a negative
         * value. startAt takes epg.startTime as it is.
         */
        fun scheduleRecurringRecording(
            channelId: String,
            epg: ShortEpg,
            interval: Interval,
        ) = MessageDataQuery(
            DataName.SCHEDULE_RECURRING_RECORDING,
            Params(
                channelId = channelId,
                duration = ((epg.endTime.timeInMillis() - epg.startTime.timeInMillis()) / 1000).toInt(),
                interval = interval,
                startAt = epg.startTime
            )
        )


        /**
         * Passes the id as the first positional argument of Params. unscheduleRecurringRecording
         * below builds the same message name in the same way, so equal ids give equal payloads.
         */
        fun unscheduleRecording(msqRecordingId: String) = MessageDataQuery(
            DataName.UNSCHEDULE_RECORDING,
            Params(
                msqRecordingId
            )
        )
        fun unscheduleRecurringRecording(ruleId: String) = MessageDataQuery(
            DataName.UNSCHEDULE_RECORDING,
            Params(
                ruleId
            )
        )
    }
}
