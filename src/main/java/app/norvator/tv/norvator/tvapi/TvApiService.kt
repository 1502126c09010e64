/*
 * Declares the Retrofit routes of the TV API, relative to the base URL that TvApiClient gives the
 * builder, and the request and response bodies they carry. The suspend routes throw HttpException
 * on a non-2xx status, and TvApiClient.call catches it. Routes that return Unit expect no body.
 * Nullable @Query arguments are left out when null, which the client uses for optional paging and
 * the cloud flag. postErrorReport returns a Call for the caller to run. requestBanner takes an
 * absolute URL and returns a Response, so an empty answer does not throw.
 */
package app.norvator.tv.norvator.tvapi

import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.recording.PlaybackLimitInfo
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.norvator.tv.norvator.model.tvapi.DeviceUpdateRequest
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.ProvisionRequest
import app.norvator.tv.norvator.model.tvapi.response.AssetListOwnerResponse
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.CollectionsResponse
import app.norvator.tv.norvator.model.tvapi.response.DeviceProfileResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortBookmarkResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The TV API server's routes, named after the client's methods. Error bodies are
 * GenericErrorResponse; a login past the device limit answers 409 with a PairHash.
 */
interface TvApiService {

    @POST("provision")
    suspend fun provision(@Body request: ProvisionRequest): Provision

    /**
     * A 409 answer carries a PairHash body, not a TvApiLoginResult; TvApiClient.loginCall reads it
     * from the error body.
     */
    @POST("login")
    suspend fun login(@Body credentials: LoginCredentials): TvApiLoginResult

    @POST("login/removeDevice")
    suspend fun removeDeviceAndLogin(@Body request: RemoveDeviceRequest): TvApiLoginResult

    /**
     * The answer's encryptedMsisdn is what sms/login needs next.
     */
    @POST("sms/code")
    suspend fun requestSmsCode(@Body request: SmsCodeRequest): SmsCodeResponse

    @POST("sms/login")
    suspend fun authenticateSms(@Body request: SmsLoginRequest): TvApiLoginResult

    @GET("recordings")
    suspend fun getRecordings(): app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings

    /**
     * A null cloud leaves the query parameter out.
     */
    @POST("recordings/{assetId}")
    suspend fun scheduleRecording(@Path("assetId") assetId: String, @Query("cloud") cloud: Boolean?): Unit

    @POST("recordings/series/{seriesId}")
    suspend fun scheduleSeriesRecording(@Path("seriesId") seriesId: String, @Query("cloud") cloud: Boolean?): Unit

    @DELETE("recordings/{id}")
    suspend fun deleteRecording(@Path("id") id: String): Unit

    @GET("parentalPin")
    suspend fun getParentalPin(): ParentalPin

    @PUT("parentalPin")
    suspend fun setParentalPin(@Body change: ParentalPinChange): ParentalPin

    /**
     * Maps an id of the old scheme to its TV API form.
     */
    @GET("converter/{id}")
    suspend fun convertToTvApi(@Path("id") id: String): app.norvator.tv.norvator.model.tvapi.response.ConverterFromTVApiResponse

    @GET("freeRegistration")
    suspend fun getFreeRegistration(): app.norvator.tv.norvator.model.login.FreeRegistrationResponse

    @GET("assetId/vod/{id}")
    suspend fun getVodAssetId(@Path("id") id: String): app.norvator.tv.norvator.model.tvapi.response.ConverterToTVApiResponse

    @GET("stream/{assetId}")
    suspend fun getStream(@Path("assetId") assetId: String): Stream

    @PUT("stopMarkers/{assetId}")
    suspend fun setStopMarker(@Path("assetId") assetId: String, @Body stopMarker: ShortStopMarker): Unit

    @POST("pickMix/{channelId}")
    suspend fun pickChannel(@Path("channelId") channelId: String): Unit

    @GET("members")
    suspend fun getMembers(): app.norvator.tv.norvator.model.tvapi.response.MemberListResponse

    @GET("devices")
    suspend fun getDevices(): DeviceList

    /**
     * One route for all device changes; TvApiClient fills only the delete list.
     */
    @PUT("devices")
    suspend fun updateDevices(@Body request: DeviceUpdateRequest): DeviceList

    @GET("deviceProfile")
    suspend fun getDeviceProfile(): DeviceProfileResponse

    /**
     * Answers a flat map of labels keyed by label id, for the language code in the path.
     */
    @GET("translations/{language}")
    suspend fun getTranslations(@Path("language") language: String): Map<String, String>

    @GET("discovery/{name}")
    suspend fun getDiscovery(@Path("name") name: String): List<app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowResponse>

    @GET("collections/{name}")
    suspend fun getCollections(@Path("name") name: String): CollectionsResponse

    @GET("library/{name}")
    suspend fun getLibrary(@Path("name") name: String): app.norvator.tv.norvator.model.tvapi.response.LibraryResponse

    @GET("search")
    suspend fun search(@Query("query") query: String): app.norvator.tv.norvator.model.tvapi.response.SearchCollectionsResponse

    @GET("consent")
    suspend fun getConsent(): ConsentChoice

    @PUT("consent")
    suspend fun setConsent(@Body choice: ConsentChoice): ConsentChoice

    @GET("entitlements")
    suspend fun getEntitlements(): app.norvator.tv.norvator.model.entitlements.UserEntitlements

    @POST("rent/{assetId}")
    suspend fun rent(@Path("assetId") assetId: String): app.norvator.tv.norvator.model.entitlements.UserEntitlements

    /**
     * next and limit may be null; Retrofit then drops them from the query.
     */
    @GET("assets")
    suspend fun getAssets(
        @Query("query") query: String,
        @Query("sort") sort: String?,
        @Query("next") next: String?,
        @Query("limit") limit: Int?
    ): AssetListResponse

    @GET("assets/{id}")
    suspend fun getAsset(@Path("id") id: String): ShortAssetResponse

    /**
     * Both path values are URL-encoded by Retrofit before they are put into the path.
     */
    @GET("profiles/{profileId}/assets/{assetId}/collections")
    suspend fun getDetailsCollections(@Path("profileId") profileId: String, @Path("assetId") assetId: String): CollectionsResponse

    @GET("owners")
    suspend fun getOwners(): AssetListOwnerResponse

    /**
     * Answers the same list shape as assets; the client keeps only the EPG entries.
     */
    @GET("epg/{channelId}")
    suspend fun getChannelSchedule(@Path("channelId") channelId: String): AssetListResponse

    /**
     * Not suspend, so nothing runs until the caller executes or enqueues the Call. The body is a
     * ready-made RequestBody, which Retrofit sends without the Gson converter.
     */
    @POST("errorReports")
    fun postErrorReport(@Body report: okhttp3.RequestBody): retrofit2.Call<String>

    @GET("products")
    suspend fun getProducts(): ProductList

    /** One banner of the ad server at [url] for the zone, or none (204); [exclude] names the banners shown already. */
    @GET
    suspend fun requestBanner(
        @Url url: String,
        @Query("zoneid") zoneId: String?,
        @Query("source") source: String?,
        @Query("userFlags") userFlags: String,
        @Query("userProducts") userProducts: String,
        @Query("exclude") exclude: String?,
        @Query("context") context: String?
    ): retrofit2.Response<app.norvator.tv.norvator.model.OverviewBanner>

    @GET("bookmarks")
    suspend fun getBookmarks(): ShortBookmarkResponse

    @POST("bookmarks/{id}")
    suspend fun addBookmark(@Path("id") id: String): Unit

    @DELETE("bookmarks/{id}")
    suspend fun removeBookmark(@Path("id") id: String): Unit

    @GET("reminders")
    suspend fun getReminders(): app.norvator.tv.norvator.model.tvapi.response.ShortReminderResponse

    @POST("reminders/{id}")
    suspend fun addReminder(@Path("id") id: String): Unit

    /**
     * ids is a single comma-joined value rather than repeated parameters.
     */
    @DELETE("reminders")
    suspend fun removeReminders(@Query("ids") ids: String): Unit
}

/**
 * How the user logs in: with [user] and [password], or with a TV box's pairing [code].
 */
data class LoginCredentials(
    val deviceId: String,
    val deviceType: String,
    val deviceModel: String,
    val user: String? = null,
    val password: String? = null,
    val code: String? = null,
    val ssoToken: String? = null
)

/**
 * Removes [deviceId] from the account to make room, using the [secret] of a refused login.
 */
data class RemoveDeviceRequest(val secret: String, val deviceId: String, val newDeviceId: String)

/**
 * The phone number that the SMS code is sent to.
 */
data class SmsCodeRequest(val msisdn: String)

/** The number the code went to, encrypted by the server; it is sent back with the code. */
data class SmsCodeResponse(val encryptedMsisdn: String)

/**
 * encryptedMsisdn is the value from SmsCodeResponse, code the SMS code, and deviceId this device's
 * id.
 */
data class SmsLoginRequest(val encryptedMsisdn: String, val code: String, val deviceId: String)

/**
 * Where an asset streams from and how; for a title, its length in milliseconds and where it stopped
 * last time and, when its plays are limited, how many it has had; the stream's audio and text tracks.
 */
data class Stream(val url: String, val type: StreamType, val stopMarker: ShortStopMarker?, val playbackLimit: PlaybackLimitInfo?,
                  val duration: Long? = null, val tracks: List<app.norvator.tv.norvator.model.tvapi.ShortMediaTrack>? = null) {
    /** Where a play starts: at the stop marker, unless the title was played to its end. */
    val startPosition: Long get() = stopMarker?.takeIf { it.position < it.duration }?.position?.toLong() ?: 0L
}

/** The account's parental PIN. */
data class ParentalPin(val pin: String)

/** The user's answer to each consent, by the consent's id; none when the user has not answered. */
data class ConsentChoice(val consents: Map<String, Boolean>?)

/** A new parental PIN, with the current one that allows the change. */
data class ParentalPinChange(val pin: String, val oldPin: String?)

/** The products the account has bought. */
data class ProductList(val products: List<app.norvator.tv.norvator.model.Product>)
