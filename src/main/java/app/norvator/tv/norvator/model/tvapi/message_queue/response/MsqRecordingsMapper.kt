/*
 * Flattens the recordings of a RecordingsResponse into MsqRecording models, lifting the nested
 * params fields to the top level and keeping the source order.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.MsqRecording

object MsqRecordingsMapper {

    // Recordings without a channel id are filtered out.
    fun map(source: RecordingsResponse): List<MsqRecording> = source.recordings
        .filter { it.params.channelId.isNullOrBlank() == false }
        .map {
            // Every entry here passed the filter, so channelId!! cannot throw; for example, of
            // recordings with channel ids "c1", "" and null, only "c1" is mapped.
            MsqRecording(
                description = it.description,
                title = it.title,
                id = it.id,
                type = it.type,
                images = it.images,
                isWatched = it.params.isWatched,
                channelTitle = it.params.channelTitle,
                channelId = it.params.channelId!!,
                end = it.params.end,
                start = it.params.start,
                age = it.params.age,
                progress = it.params.progress
            )
        }
        .toList()

}
