/*
 * Lists the single-component kinds that Gson can deserialize, each read from the snake_case string
 * in its SerializedName.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * A JSON string matching no SerializedName maps to no constant here; Gson's enum handling gives
 * null for it rather than throwing.
 */
enum class SingleComponentType {

    @SerializedName("developer_information")
    DEVELOPER_INFORMATION,

    @SerializedName("logged_devices")
    LOGGED_DEVICES,

    @SerializedName("mobile_data")
    MOBILE_DATA,

    @SerializedName("my_account")
    MY_ACCOUNT,

    @SerializedName("my_account_view_all")
    MY_ACCOUNT_VIEW_ALL,

    @SerializedName("parental_control")
    PARENTAL_CONTROL,

    @SerializedName("parental_guidance")
    PARENTAL_GUIDANCE,

    @SerializedName("pick_n_mix")
    PICK_N_MIX,

    @SerializedName("pick_n_mix_overview")
    PICK_N_MIX_OVERVIEW,

    @SerializedName("nav_assets_content")
    NAV_ASSETS_CONTENT,

    @SerializedName("recordings")
    RECORDINGS
}
