/*
 * Wraps a Retrofit TvApiService built from the given base URL and OkHttp client, and turns each
 * route into a suspend call that answers a Result. Almost every method goes through the
 * companion's call. call gives a SuccessResult, a NorvatorErrorResult parsed from an HTTP error
 * body, or an ErrorResult, and reports failures to the error reporter on the main thread. The
 * login routes go through loginCall instead, so a 409 with a PairHash body becomes a DeviceLimit
 * outcome. getChannelSchedule and postErrorReport are not wrapped, so their failures reach the
 * caller. reset asks whoever holds the shared client to rebuild it through resetListener.
 */
package app.norvator.tv.norvator.tvapi

import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.DeviceUpdateRequest
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.InvalidAsset
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SearchCollectionRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.mapper.AssetOwnerMapper
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.mapper.BookmarkMapper
import app.norvator.tv.norvator.model.tvapi.mapper.DeviceProfileMapper
import app.norvator.tv.norvator.model.tvapi.mapper.DiscoveryMapper
import app.norvator.tv.norvator.model.tvapi.mapper.ErrorMapper
import app.norvator.tv.norvator.model.tvapi.mapper.QueryParamsMapper
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.ProvisionRequest
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.CollectionsResponse
import app.norvator.tv.norvator.model.tvapi.response.LibraryRowResponse
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import android.os.Handler
import android.os.Looper
import app.norvator.tv.norvator.stats.errors.ErrorRecord
import app.norvator.tv.norvator.stats.errors.ReporterNorvatorHandler
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's client of the TV API server. Each call answers a [Result]: the data, the server's
 * error body, or the exception that stopped the request.
 */
class TvApiClient(baseUrl: String, client: OkHttpClient) {

    /**
     * Built once per client; Gson converts the bodies, and the relative routes resolve against
     * baseUrl.
     */
    private val service: TvApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TvApiService::class.java)

    /**
     * The request describes this device; the answer is the server's provisioning.
     */
    suspend fun provision(request: ProvisionRequest): Result<Provision> = call { service.provision(request) }

    /**
     * Logs in; past the account's device limit the answer is a [LoginOutcome.DeviceLimit] with the
     * devices one of which must go.
     */
    suspend fun login(credentials: LoginCredentials): Result<LoginOutcome> = loginCall { service.login(credentials) }

    /**
     * Answers the same outcomes as login.
     */
    suspend fun removeDeviceAndLogin(request: RemoveDeviceRequest): Result<LoginOutcome> =
        loginCall { service.removeDeviceAndLogin(request) }

    /** Sends a login code to [msisdn]; answers the number encrypted by the server. */
    suspend fun requestSmsCode(msisdn: String): Result<String> = call { service.requestSmsCode(SmsCodeRequest(msisdn)).encryptedMsisdn }

    /**
     * encryptedMsisdn is the value requestSmsCode answered, sent back together with the code.
     */
    suspend fun authenticateSms(encryptedMsisdn: String, code: String, deviceId: String): Result<LoginOutcome> =
        loginCall { service.authenticateSms(SmsLoginRequest(encryptedMsisdn, code, deviceId)) }

    suspend fun getRecordings(): Result<app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings> = call { service.getRecordings() }

    /** Records the programme, in the cloud when [cloud] asks for it rather than where the account records. */
    suspend fun scheduleRecording(assetId: String, cloud: Boolean = false): Result<Unit> = call { service.scheduleRecording(assetId, cloud.takeIf { it }) }

    /**
     * cloud.takeIf { it } turns false into null, and Retrofit leaves a null query out. So false
     * sends no cloud parameter and true sends cloud=true. scheduleRecording does the same.
     */
    suspend fun scheduleSeriesRecording(seriesId: String, cloud: Boolean = false): Result<Unit> =
        call { service.scheduleSeriesRecording(seriesId, cloud.takeIf { it }) }

    suspend fun deleteRecording(id: String): Result<Unit> = call { service.deleteRecording(id) }

    suspend fun getParentalPin(): Result<String> = call { service.getParentalPin().pin }

    /**
     * oldPin may be null; the answer is the PIN in the server's reply.
     */
    suspend fun setParentalPin(pin: String, oldPin: String?): Result<String> = call { service.setParentalPin(ParentalPinChange(pin, oldPin)).pin }

    /** What an asset id of the old id scheme stands for in the TV API. */
    suspend fun convertToTvApi(id: String): Result<app.norvator.tv.norvator.model.tvapi.TVApiAssetConverterModel> =
        call { app.norvator.tv.norvator.model.tvapi.mapper.TVApiAssetConverterMapper.map(service.convertToTvApi(id)) }

    /** The offer to register for free, with the registration page. */
    suspend fun getFreeRegistration(): Result<app.norvator.tv.norvator.model.login.FreeRegistrationResponse> = call { service.getFreeRegistration() }

    /** The TV API asset id of a VOD title of the old id scheme. */
    suspend fun getVodAssetId(vodId: String): Result<String> = call { service.getVodAssetId(vodId).id }

    /** The stream to play the asset from; the server's refusal is its error. */
    suspend fun getStream(assetId: String): Result<Stream> = call { service.getStream(assetId) }

    suspend fun setStopMarker(assetId: String, stopMarker: app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker): Result<Unit> =
        call { service.setStopMarker(assetId, stopMarker) }

    /** Adds the channel to the account's Pick & Mix choice. */
    suspend fun pickChannel(channelId: String): Result<Unit> = call { service.pickChannel(channelId) }

    /**
     * The member list is mapped inside call, so a mapping failure also becomes an ErrorResult.
     */
    suspend fun getMembers(): Result<List<app.norvator.tv.norvator.model.tvapi.Member>> =
        call { app.norvator.tv.norvator.model.tvapi.mapper.MembersMapper.map(service.getMembers().members) }

    suspend fun getDevices(): Result<DeviceList> = call { service.getDevices() }

    /**
     * Sends an update whose delete list holds just this device and answers the device list that
     * the server returns.
     */
    suspend fun removeDevice(deviceId: String): Result<DeviceList> =
        call { service.updateDevices(DeviceUpdateRequest(delete = listOf(deviceId))) }

    /**
     * The raw response is mapped inside call, so an exception while mapping becomes an ErrorResult
     * too.
     */
    suspend fun getDeviceProfile(): Result<DeviceProfile> = call { DeviceProfileMapper.map(service.getDeviceProfile()) }

    suspend fun getTranslations(language: String): Result<Map<String, String>> = call { service.getTranslations(language) }

    /**
     * next and limit default to null and are then left out of the query. A missing seriesGrouped
     * counts as false.
     */
    suspend fun getAssets(query: String, sort: String?, next: String? = null, limit: Int? = null): Result<NextAssetsModel> = call {
        val response = service.getAssets(query, sort, next, limit)
        // The response's nextAsset is kept as the cursor to pass as next for the following page.
        NextAssetsModel(response.nextAsset, AssetsMapper.map(response), response.seriesGrouped ?: false)
    }

    suspend fun getDiscovery(name: String): Result<List<DiscoveryRow>> = call { DiscoveryMapper.map(service.getDiscovery(name)) }

    suspend fun getCollections(name: String): Result<List<CollectionRow>> = call { collectionRows(service.getCollections(name)) }

    suspend fun getLibrary(name: String): Result<List<LibraryRowResponse>> = call { service.getLibrary(name).library }

    /**
     * Each search collection is wrapped in an AssetListResponse holding only its assets, so
     * AssetsMapper can map it. A collection without an image type gets UNDEFINED.
     */
    suspend fun search(query: String): Result<List<SearchCollectionRow>> = call {
        service.search(query).collection.map { SearchCollectionRow(it.label, it.imageType ?: AdapterImageType.UNDEFINED, AssetsMapper.map(AssetListResponse(null, it.assets, null))) }
    }

    /** The user's answer to each consent; empty when the user has not answered yet. */
    suspend fun getConsents(): Result<Map<String, Boolean>> = call { service.getConsent().consents.orEmpty() }

    /**
     * A reply without consents answers an empty map, like getConsents.
     */
    suspend fun setConsents(consents: Map<String, Boolean>): Result<Map<String, Boolean>> = call { service.setConsent(ConsentChoice(consents)).consents.orEmpty() }

    suspend fun getEntitlements(): Result<UserEntitlements> = call { service.getEntitlements() }

    suspend fun rent(assetId: String): Result<UserEntitlements> = call { service.rent(assetId) }

    /**
     * An asset the mapper cannot represent comes back as InvalidAsset. Throwing inside call turns
     * it into a reported ErrorResult whose message names the id.
     */
    suspend fun getAsset(id: String): Result<ShortAsset> = call {
        AssetsMapper.mapShortAsset(service.getAsset(id)).also { if (it is InvalidAsset) throw IllegalStateException("Unsupported asset $id") }
    }

    suspend fun getDetailsCollections(profileId: String, assetId: String): Result<List<CollectionRow>> = call {
        collectionRows(service.getDetailsCollections(profileId, assetId))
    }

    /**
     * A collection without a query gets an empty one, and its query params are mapped only when
     * present.
     */
    private fun collectionRows(response: CollectionsResponse) = response.collections.map {
        CollectionRow(it.title, it.labelParams, it.query.orEmpty(), it.collection, it.queryParamsResponse?.let(QueryParamsMapper::map))
    }

    suspend fun getOwners(): Result<List<AssetOwner>> = call { AssetOwnerMapper.map(service.getOwners().owners) }

    /**
     * The channel's programmes; throws where the other calls answer an error result.
     */
    suspend fun getChannelSchedule(channelId: String): List<ShortEpg> =
        AssetsMapper.map(service.getChannelSchedule(channelId)).filterIsInstance<ShortEpg>()

    /**
     * Mapping runs inside call, as for the other lists.
     */
    suspend fun getBookmarks(): Result<List<ShortBookmark>> = call { BookmarkMapper.map(service.getBookmarks()) }

    suspend fun addBookmark(id: String): Result<Unit> = call { service.addBookmark(id) }

    suspend fun removeBookmark(id: String): Result<Unit> = call { service.removeBookmark(id) }

    suspend fun getReminders(): Result<List<app.norvator.tv.norvator.model.tvapi.ShortReminder>> = call { service.getReminders().reminders }

    suspend fun addReminder(id: String): Result<Unit> = call { service.addReminder(id) }

    /**
     * The ids go in one comma-separated query value, so the ids a and b send ids=a,b.
     */
    suspend fun removeReminders(ids: List<String>): Result<Unit> = call { service.removeReminders(ids.joinToString(",")) }

    /**
     * Posts a JSON array of error records; the server answers a JSON string.
     */
    fun postErrorReport(json: String): retrofit2.Call<String> =
        service.postErrorReport(json.toRequestBody("application/json".toMediaTypeOrNull()))

    /**
     * Answers the product list from the server's wrapper object.
     */
    suspend fun getProducts(): Result<List<app.norvator.tv.norvator.model.Product>> = call { service.getProducts().products }

    /**
     * The route returns a Retrofit Response, so a non-2xx status does not throw. body() is null
     * then, and for a 204, which gives SuccessResult(null).
     */
    suspend fun requestBanner(
        url: String, zoneId: String?, source: String?, userFlags: String, userProducts: String, exclude: String?, context: String?
    ): Result<app.norvator.tv.norvator.model.OverviewBanner?> =
        call { service.requestBanner(url, zoneId, source, userFlags, userProducts, exclude, context).body() }

    /**
     * Like call, except for a 409. A 409 is read as the device limit, not as an error.
     */
    private suspend fun loginCall(block: suspend () -> TvApiLoginResult): Result<LoginOutcome> = try {
        SuccessResult(LoginOutcome.LoggedIn(block()))
    } catch (e: HttpException) {
        // On a 409 the error body is read once and parsed as a PairHash. A body that gives null
        // becomes a plain ErrorResult, which is not reported. Any other status goes through
        // errorResult.
        if (e.code() == HTTP_CONFLICT) {
            val pairHash = e.response()?.errorBody()?.string()?.let { Gson().fromJson(it, PairHash::class.java) }
            if (pairHash != null) SuccessResult(LoginOutcome.DeviceLimit(pairHash)) else ErrorResult(e)
        } else errorResult(e)
    } catch (e: Exception) {
        // Non-HTTP failures are reported and wrapped, as in call.
        ErrorResult(report(e))
    }

    /**
     * What a login can end in: logged in with the session result, or refused at the device limit
     * with the PairHash the removal request needs.
     */
    sealed class LoginOutcome {
        data class LoggedIn(val result: TvApiLoginResult) : LoginOutcome()
        data class DeviceLimit(val pairHash: PairHash) : LoginOutcome()
    }

    companion object {
        /**
         * The HTTP status the server answers when the account's device limit is reached.
         */
        private const val HTTP_CONFLICT = 409

        /**
         * Runs [block] and wraps what it gives or throws: the server's error body becomes a
         * NorvatorErrorResult, any other failure an ErrorResult.
         */
        suspend fun <T> call(block: suspend () -> T): Result<T> = try {
            // block runs inside the try, so a failure while mapping its data is caught like a
            // failed request.
            SuccessResult(block())
        } catch (e: HttpException) {
            errorResult(e)
        } catch (e: Exception) {
            // This also catches CancellationException, which becomes an ErrorResult as well but is
            // not reported.
            ErrorResult(report(e))
        }

        /**
         * Hands a failed call to the error reports, on the main thread that their timer runs on; a
         * cancelled call is no failure.
         */
        private fun <E : Exception> report(e: E): E {
            // Returned before a record is built, so a cancelled coroutine adds nothing to the
            // reports.
            if (e is CancellationException) return e
            val http = e as? HttpException
            // For an HTTP failure the record holds the request's encoded URL path and the status,
            // so a 500 from a deviceProfile request records that path and 500. Any other failure
            // records the exception's class name and 0.
            val record = ErrorRecord(http?.response()?.raw()?.request?.url?.encodedPath ?: e.javaClass.simpleName, http?.code() ?: 0, e.message)
            // A new Handler on the main looper lets this run from any thread while the reporter is
            // used on the main one.
            Handler(Looper.getMainLooper()).post { ReporterNorvatorHandler.addError(record) }
            return e
        }

        private fun <T> errorResult(e: HttpException): Result<T> {
            // Reported before parsing, so failures that become NorvatorErrorResult are reported
            // too.
            report(e)
            // The error body can be read only once. A body that is not the expected JSON, or that
            // fails to read, gives null.
            val body = try {
                e.response()?.errorBody()?.string()?.let { Gson().fromJson(it, GenericErrorResponse::class.java) }
            } catch (parse: Exception) {
                null
            }
            // Only a parsed body with a message becomes a NorvatorErrorResult; anything else keeps
            // the HttpException.
            return if (body?.message != null) NorvatorErrorResult(ErrorMapper.map(body)) else ErrorResult(e)
        }

        /**
         * Drops the shared clients, so the next request is made with the current session and
         * server address.
         */
        @JvmStatic
        fun reset() {
            // Does nothing while no listener is set.
            resetListener?.invoke()
        }

        /** Set by the data provider that holds the client. */
        @Volatile
        var resetListener: (() -> Unit)? = null
    }
}
