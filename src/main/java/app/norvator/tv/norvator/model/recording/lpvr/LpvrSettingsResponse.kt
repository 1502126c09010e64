/*
 * Adds the "settings" object to the base success and error fields.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import com.google.gson.annotations.SerializedName

class LpvrSettingsResponse(@SerializedName("settings")
                           val lpvrSettings: LpvrSettings = LpvrSettings()) : LpvrResponse()
