/*
 * Maps a flat JSON object of dotted feature-flag keys, such as "qos.enabled" or
 * "openx.bannerCount", onto typed Kotlin properties through Gson's SerializedName. The keys fall
 * into groups per integration, each usually pairing an enabled flag with a consent string and
 * sometimes a host, URL, count or interval. Most properties are nullable, so a missing key reads
 * as null rather than false or zero.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * Gson can use; keys absent from the JSON then keep their defaults, e.g. no "qos.pingInterval"
 * leaves qosPingInterval at -1 and no "members.enabled" leaves areMembersEnabled true.
 */
data class SystemPropertiesParams(
        @SerializedName("app.minVersionCode")
        val minVersionCode: Int? = null,
        @SerializedName("members.enabled")
        val areMembersEnabled: Boolean? = true,
        @SerializedName("consent.enabled")
        val isConsentEnabled: Boolean? = null,
        // QOS
        @SerializedName("qos.enabled")
        val qosEnabled: Boolean? = null,
        @SerializedName("qos.pingInterval")
        val qosPingInterval: Int = -1,
        @SerializedName("qos.consent")
        var qosConsent: String? = null,
        // AGAMA
        @SerializedName("agama.empenabled")
        val agamaEmpEnabled: Boolean? = null,
        @SerializedName("agama.empconfig")
        val agamaEmpConfig: String? = null,
        @SerializedName("agama.consent")
        var agamaConsent: String? = null,
        // FIREBASE
        @SerializedName("firebase.enabled")
        val firebaseEnabled: Boolean? = null,
        @SerializedName("firebase.consent")
        var firebaseConsent: String? = null,
        // GOOGLE ANALYTICS
        @SerializedName("ga.account")
        val gaAccount: String? = null,
        @SerializedName("ga.consent")
        val gaConsent: String? = null,
        @SerializedName("ga.enabled")
        val gaEnabled: Boolean? = null,
        // OPENX
        @SerializedName("openx.host")
        val openxHost: String? = null,
        @SerializedName("openx.enabled")
        val openXEnabled: Boolean? = null,
        @SerializedName("openx.consent")
        val openXConsent: String? = null,
        @SerializedName("openx.bannerCount")
        val openXBannerCount: Int? = null,
        // CSAT
        @SerializedName("csat.enabled")
        val isCsatEnabled: Boolean? = null,
        @SerializedName("csat.baseUrl")
        val csatBaseUrl: String? = null,
        // BITMOVIN
        @SerializedName("bitmovinanalytics.enabled")
        val isBitmovinAnalyticsEnabled: Boolean? = null,
        @SerializedName("bitmovinanalytics.consent")
        val bitmovinanalyticsConsent: String? = null
)
