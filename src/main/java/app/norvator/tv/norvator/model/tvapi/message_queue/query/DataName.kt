/*
 * Lists the message names exchanged over the message queue. Gson reads and writes each constant as
 * the string in its SerializedName annotation, not as the constant name. So renaming a constant
 * leaves the wire format unchanged, while editing an annotation string changes what is sent and
 * what is recognized.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

enum class DataName {
    @SerializedName("discover") DISCOVER,
    @SerializedName("ping") PING,
    @SerializedName("play") PLAY,
    @SerializedName("player.play") EVENT_PLAY,
    @SerializedName("player.pause") EVENT_PAUSE,
    @SerializedName("player.end") END,
    @SerializedName("osd") OSD,
    @SerializedName("player.seek") EVENT_SEEK,
    @SerializedName("request.update") UPDATE,
    @SerializedName("lpvrstatus") LPVR_STATUS,
    @SerializedName("init") INIT,
    @SerializedName("notify") NOTIFY,
    @SerializedName("stall") STALL,
    @SerializedName("adapt") ADAPT,

    /**
     * The lpvr-prefixed names below cover recording schedules, rules and listings.
     */
    @SerializedName("lpvrrecurringrecordings") RECURRING_RECORDINGS,
    @SerializedName("lpvrschedule") SCHEDULE_RECORDING,
    @SerializedName("lpvrschedulerecurring") SCHEDULE_RECURRING_RECORDING,
    @SerializedName("lpvrunschedulerecurring") UNSCHEDULE_RECORDING,
    @SerializedName("lpvrremove") REMOVE_RECORDING,
    @SerializedName("lpvrstop") STOP_RECORDING,
    @SerializedName("lpvrrecordings") RECORDINGS
}
