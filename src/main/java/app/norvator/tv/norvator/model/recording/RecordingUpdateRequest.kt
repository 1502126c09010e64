/*
 * Gson request body with two string lists, sent under the keys delete and deleteEpisodes.
 */
package app.norvator.tv.norvator.model.recording

import com.google.gson.annotations.SerializedName

data class RecordingUpdateRequest(
        @SerializedName("delete")
        val delete: List<String>,

        @SerializedName("deleteEpisodes")
        val deleteEpisodes: List<String>
)
