/*
 * Gson models for a conflict, where a conflict has an id and resolutions. Each resolution lists
 * usages, and each usage has a purpose string and free-form params kept as a raw JsonObject. All
 * fields have defaults: id is -1, lists are empty, purpose is empty and params is empty. The
 * classes are inner, so each instance belongs to an LpvrConflictModels instance.
 */
package app.norvator.tv.norvator.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class LpvrConflictModels {

    inner class Conflict {
        @SerializedName("id")
        var id: Int = -1
        @SerializedName("resolutions")
        var conflictResolutions: List<ConflictResolutions> = emptyList()
    }

    inner class ConflictResolutions {
        @SerializedName("usages")
        var usages: List<Usage> = emptyList()
    }

    inner class Usage {
        @SerializedName("purpose")
        var purpose: String = ""
        @SerializedName("params")
        var params: JsonObject = JsonObject()
    }

    /**
     * Plain string constants whose names match purpose values. Any comparison with Usage.purpose
     * is exact and case-sensitive.
     */
    companion object {
        const val TUNING = "TUNING"
        const val RECORDING = "RECORDING"
        const val RECURRING_RECORDING = "RECURRING_RECORDING"
        const val DVBS_TV = "DVBS_TV"
        const val FST_SCAN = "FST_SCAN"
        const val FST_VERSION_SCAN = "FST_VERSION_SCAN"
        const val DISEQC_AUTODETECTION = "DISEQC_AUTODETECTION"
        const val OTA_FW_CHECK = "OTA_FW_CHECK"
        const val OTA_FW_UPGRADE = "OTA_FW_UPGRADE"
        const val OTA_PORTAL_CHECK = "OTA_PORTAL_CHECK"
        const val OTA_PORTAL_UPGRADE = "OTA_PORTAL_UPGRADE"
    }
}
