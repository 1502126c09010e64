/*
 * Wraps the single ssotoken JSON value as a Gson-mapped string.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

data class SSOToken(
    @SerializedName("ssotoken")
    var ssoToken: String = "")
