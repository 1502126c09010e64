/*
 * Drives an asset details screen by keeping a back stack of shown assets and publishing the top
 * one as the current asset. Before an asset is published, chained loads fill in its channel,
 * series title or owner. Each write to the current asset makes assetObserver reload the related
 * rows, the rent model and the background image. Playback identifiers go out as one-shot events.
 * Reminders, recordings and bookmarks are loaded according to the asset type and refreshed through
 * controller listeners. Network work runs in viewModelScope or in Rx subscriptions held by
 * disposables(), and onCleared detaches every observer and listener this class registers.
 */
package app.norvator.tv.norvator.tvapi.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.bookmarks.BookmarkManager
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.common.ObservableValue
import app.norvator.tv.norvator.common.ValueWrapper
import app.norvator.tv.norvator.common.toValueWrapper
import app.norvator.tv.norvator.controllers.RecordingsController
import app.norvator.tv.norvator.controllers.RemindersController
import app.norvator.tv.norvator.ds.models.reminder.UReminder
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.providers.Translator
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.TVApiAssetConverterModel
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.playback.MediaIdentifier
import app.norvator.tv.norvator.recording.AssetDetailsState
import app.norvator.tv.norvator.recording.AssetStateLauncher
import app.norvator.tv.norvator.recording.AssetStateMapper
import app.norvator.tv.norvator.recording.SingleLiveEvent
import app.norvator.tv.norvator.rent.RentResult
import app.norvator.tv.norvator.rent.RentSuccess
import app.norvator.tv.norvator.rent.VodDetailsFetcher
import app.norvator.tv.norvator.playback.PlaybackResolver
import app.norvator.tv.norvator.tvapi.TvApiAssetMapper
import app.norvator.tv.norvator.tvapi.ViewModelContract
import app.norvator.tv.norvator.tvapi.utils.ObserverHub
import app.norvator.tv.norvator.tvapi.utils.updateValue
import io.reactivex.Single
import nl.wellaria.tnd.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * translator turns error labels and info keys into user messages, notificationManager is checked
 * on every resume, and rentManager serves the rent flow.
 */
class TvApiDetailsViewModel(
	dataProvider: DataProvider,
	private val translator: Translator,
	private val notificationManager: NotificationManagerCompat,
	private val rentManager: VodDetailsFetcher

) : ViewModelContract(dataProvider) {


	/**
	 * Assets pushed by showAsset, with the last entry being the one shown; popBackStack never
	 * removes the first entry.
	 */
	private val assetsBackStack = arrayListOf<ShortAsset>()

	/**
	 * One-shot user messages, either translated labels or exception messages.
	 */
	private val notification: SingleLiveEvent<String> = SingleLiveEvent()

	private val currentChannel: MutableLiveData<ShortChannel> = MutableLiveData()

	/**
	 * Playback identifier already resolved for the shown asset; while it is non-null,
	 * loadMediaIdentifier does nothing. pushAsset and popBackStack reset it, but switchAssetFor
	 * does not, so a switch keeps the current identifier.
	 */
	private var currentMediaIdentifier: MediaIdentifier? = null

	private val mediaIdentifier: SingleLiveEvent<ValueWrapper<MediaIdentifier>> = SingleLiveEvent()

	/**
	 * Every write here fires assetObserver; ValueWrapper.Empty means the back stack is at its root
	 * and the screen has nothing to show.
	 */
	private val currentAsset = MutableLiveData<ValueWrapper<ShortAsset>>()

	private val currentAssetImage = MutableLiveData<ValueWrapper<String>>()

	/**
	 * Owner cache filled by loadOwner; it stays null after a load that yields no data, so the next
	 * lookup requests it again.
	 */
	private var owners: List<AssetOwner>? = null

	private val detailsAssetRows: ObservableValue<List<DetailsAssetRow>> = ObservableValue(listOf())

	/**
	 * Collection rows the user has expanded; loadMoreAssets changes this map in place rather than
	 * assigning a new one.
	 */
	private val expandedAssetsMap: ObservableValue<HashMap<CollectionRow, Boolean>> = ObservableValue(hashMapOf())

	/**
	 * Ids of assets that have a reminder; toggleReminder checks membership here to choose between
	 * adding and removing.
	 */
	private val reminders: ObservableValue<List<String>> = ObservableValue(listOf())

	private val bookmarks: ObservableValue<List<ShortBookmark>> = ObservableValue(listOf())

	/**
	 * Recording state by asset id for the shown asset and every row asset; loadRecordings clears
	 * and refills this same map instance.
	 */
	private val recordedAssets: ObservableValue<HashMap<String, AssetDetailsState>> = ObservableValue(hashMapOf())

	/**
	 * Stays null until setPageId runs, and until then handleRecording and handlePvrRecording do
	 * nothing.
	 */
	private var pvrManager: AssetStateLauncher<*, *>? = null

	private val bookmarkManager = BookmarkManager(dataProvider, disposables())

	private val recordingsController = ExApplication.accessor.component.recordingsController()

	private val remindersController = ExApplication.accessor.component.remindersController()

	/**
	 * Starts false, so showNotificationDialog shows its dialog until a resume has read the real
	 * setting.
	 */
	private var areNotificationsEnabled = false

	private val _rentModel = MutableLiveData<ValueWrapper<RentModel>>()


	/**
	 * Registered with ObserverHub.lifecycle() in init and removed in onCleared.
	 */
	private val lifecycleObserver = object : LifecycleObserver {
		@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
		fun onResume() {
			val areNotificationsEnabled = notificationManager.areNotificationsEnabled()
			if (this@TvApiDetailsViewModel.areNotificationsEnabled != areNotificationsEnabled) {
				this@TvApiDetailsViewModel.areNotificationsEnabled = areNotificationsEnabled
			}
		}
	}

	/**
	 * Registered by loadRecordings; it ignores the list it receives and rebuilds all states from
	 * scratch.
	 */
	private val onRecordingsChangedListener = object : RecordingsController.OnRecordingsChangedListener {
		override fun onRecordingsChanged(recordings: List<ShortPvr>) {
			loadRecordings()
		}
	}

	/**
	 * Replaces the reminder ids wholesale with the ids from the pushed list.
	 */
	private val onRemindersChangeListener = object : RemindersController.OnRemindersChangeListener {
		override fun onRemindersChanged(data: List<ShortReminder>) {
			reminders.value = data.mapTo(mutableListOf()) { it.id }
		}
	}

	/**
	 * The rows are cleared first so the previous asset's rows never show under the new one. For
	 * Empty, only the clearing happens.
	 */
	private val assetObserver: Observer<ValueWrapper<ShortAsset>> = Observer { wrapper ->
		val asset = (wrapper as? ValueWrapper.Content<*>)?.content as? ShortAsset
		detailsAssetRows.value = emptyList()

		if (asset != null) {
			loadRelatedRows(asset)
			loadRentModel(asset)
			val imageUrl = getAssetImageUrl(asset)
			currentAssetImage.updateValue(ValueWrapper.of(imageUrl))
		}
	}

	/**
	 * observeForever has no lifecycle owner, so onCleared must remove this observer explicitly.
	 */
	init {
		currentAsset.observeForever(assetObserver)
		ObserverHub.lifecycle().addObserver(lifecycleObserver)
	}

	// Removes a deleted asset from the rows, or leaves the details screen when it is the shown asset
	private fun updateAssetAfterRemoval(asset: ShortAsset) {
		if (((currentAsset.value as? ValueWrapper.Content<*>)?.content as? ShortAsset)?.id == asset.id) {
			popBackStack()
		} else {
			detailsAssetRows.value = detailsAssetRows.value.map { it.removeAssetFromModel(asset) }
		}
	}

	val notificationMessages: LiveData<String> get() = notification

	val currentAssetLiveData: LiveData<ValueWrapper<ShortAsset>> get() = currentAsset

	val currentAssetImageLiveData: LiveData<ValueWrapper<String>> get() = currentAssetImage

	val currentChannelLiveData: LiveData<ShortChannel> get() = currentChannel

	val bookmarksLiveData: LiveData<List<ShortBookmark>> get() = bookmarks

	val detailsAssetRowsLiveData: LiveData<List<DetailsAssetRow>> get() = detailsAssetRows

	val expandedAssetsMapLiveData: LiveData<HashMap<CollectionRow, Boolean>> get() = expandedAssetsMap

	val rentModelLiveData: LiveData<ValueWrapper<RentModel>> get() = _rentModel

	val recordedAssetsLiveData: LiveData<HashMap<String, AssetDetailsState>> get() = recordedAssets

	val remindersLiveData: LiveData<List<String>> get() = reminders

	val mediaIdentifierLiveData: SingleLiveEvent<ValueWrapper<MediaIdentifier>> get() = mediaIdentifier


	/**
	 * ErrorResult shows the exception message. NorvatorErrorResult shows the translated label,
	 * falling back to the raw label or to an empty string. Any other result produces no message.
	 * The pop runs regardless of the result type.
	 */
	private fun handleResultError(result: Result<*>, popBackStack: Boolean = false) {
		if (result is ErrorResult) {
			notification.value = result.throwable.message
		} else if (result is NorvatorErrorResult) {
			val code = result.error.label
			val message = translator.translate(code, emptyArray()) { result.error.label.orEmpty() }
			notification.value = message
		}
		if (popBackStack) {
			popBackStack()
		}
	}

	/**
	 * Example: stack [A, B] drops B, shows A without autoplay and returns true. Stack [A] keeps A,
	 * sets the current asset to Empty and returns false.
	 */
	fun popBackStack(): Boolean {
		return if (assetsBackStack.size > 1) {
			assetsBackStack.removeAt(assetsBackStack.lastIndex)
			currentMediaIdentifier = null
			setCurrentAsset(assetsBackStack.last(), false)
			true
		} else {
			currentAsset.setValue(ValueWrapper.Empty)
			false
		}
	}

	fun setPageId(pageId: String) {
		pvrManager = AssetStateLauncher.create(dataProvider(), pageId, disposables())
	}

	/**
	 * The full asset is loaded, and if that load fails the passed object is pushed instead.
	 * loadAssetExtras runs at once with the passed asset, in parallel with the load.
	 */
	fun showAsset(asset: ShortAsset, autoPlay: Boolean) {
		if (asset.id == ((currentAsset.value as? ValueWrapper.Content<*>)?.content as? ShortAsset)?.id) {
			return
		}
		loadAsset<ShortAsset>(asset.id) { loadedAsset ->
			pushAsset(loadedAsset ?: asset, autoPlay)
		}
		loadAssetExtras(asset)
	}

	/**
	 * Example: a ShortVod gets only bookmarks, a ShortPvr gets reminders and recordings but no
	 * bookmarks, and a ShortEpg gets all three.
	 */
	private fun loadAssetExtras(asset: ShortAsset) {
		if (asset is ShortEpg || asset is ShortPvr || asset is ShortChannel) {
			loadReminders()
			loadRecordings()
		}
		if (asset !is ShortPvr) {
			loadBookmarks()
		}
	}

	/**
	 * This does not touch the back stack. It returns early when the same id is already shown, so
	 * no media identifier is resolved in that case. Each branch below ends with exactly one write
	 * to currentAsset, which then fires assetObserver.
	 */
	private fun setCurrentAsset(asset: ShortAsset, autoPlay: Boolean) {
		if (((currentAsset.value as? ValueWrapper.Content<*>)?.content as? ShortAsset)?.id == asset.id) {
			return
		}

		loadMediaIdentifier(asset, autoPlay)

		when {
			// The loads are nested so the asset is published once, after both the series and the
			// channel are known. A failed series load passes a null title to withSeriesTitle and
			// also posts an error message.
			asset is ShortEpg && asset.shortChannel == null -> {
				if (asset.hasSeries()) {
					loadAsset<ShortAsset>(asset.seriesId!!) { series: ShortAsset? ->
						loadAsset<ShortChannel>(asset.channelId) { ch ->
							asset.shortChannel = ch
							currentChannel.value = ch
							currentAsset.setValue(ValueWrapper.Content(withSeriesTitle(asset, series?.title)))
						}
					}
				} else {
					loadAsset<ShortChannel>(asset.channelId) { ch ->
						asset.shortChannel = ch
						currentChannel.value = ch
						currentAsset.value = ValueWrapper.Content(asset)
					}
				}
			}
			// A PVR with a blank channel id skips this branch and is matched by the later
			// branches.
			asset is ShortPvr && asset.shortChannel == null && !asset.channelId.isNullOrBlank() -> {
				if (asset.hasSeries()) {
					loadAsset<ShortAsset>(asset.seriesId!!) { series: ShortAsset? ->
						loadAsset<ShortChannel>(asset.channelId ?: "") { ch ->
							asset.shortChannel = ch
							currentChannel.value = ch
							currentAsset.setValue(ValueWrapper.Content(withSeriesTitle(asset, series?.title)))
						}
					}
				} else {
					loadAsset<ShortChannel>(asset.channelId ?: "") { ch ->
						asset.shortChannel = ch
						currentChannel.value = ch
						currentAsset.value = ValueWrapper.Content(asset)
					}
				}
			}
			// The programme playing now is shown in place of the channel, linked back to it.
			// Without one, the schedule is searched, and if nothing is playing the channel itself
			// is shown.
			asset is ShortChannel -> {
				currentChannel.value = asset
				val now = asset.now
				if (now != null) {
					(now as ShortEpg).shortChannel = asset
					currentAsset.setValue(ValueWrapper.Content(now))
				} else {
					loadAssetForChannel(asset) {
						currentAsset.setValue(ValueWrapper.Content(it ?: asset))
					}
				}
			}
			// Owners come from the shared cache in loadOwner, so browsing several VOD titles costs
			// one owner request.
			asset is ShortVod && asset.assetOwner == null -> {
				if (asset.hasSeries()) {
					loadAsset<ShortAsset>(asset.seriesId!!) { series: ShortAsset? ->
						loadOwner(asset.owner) {
							asset.assetOwner = it
							currentAsset.setValue(ValueWrapper.Content(withSeriesTitle(asset, series?.title)))
						}
					}
				} else {
					loadOwner(asset.owner) {
						asset.assetOwner = it
						currentAsset.setValue(ValueWrapper.Content(asset))
					}
				}
			}
			else -> {
				// Asset types not matched above, and ones already complete, are published as
				// given.
				currentAsset.value = ValueWrapper.Content(asset)
			}
		}
	}

	/**
	 * The asset is added before setCurrentAsset so the top of the stack always matches what is
	 * shown.
	 */
	private fun pushAsset(asset: ShortAsset, autoPlay: Boolean) {
		currentMediaIdentifier = null
		assetsBackStack.add(asset)
		setCurrentAsset(asset, autoPlay)
	}

	/**
	 * Errors become ErrorResult so that subscribe sees them. A success carrying null data is
	 * dropped without any message. The autoplay flag is set before the identifier is published.
	 */
	private fun loadMediaIdentifier(asset: ShortAsset, autoPlay: Boolean) {
		if (currentMediaIdentifier != null) {
			return
		}
		disposables().add(PlaybackResolver.resolve(dataProvider(), asset.id)
			.onErrorReturn { throwable: Throwable -> ErrorResult(throwable) }
			.compose(TvApiAssetMapper.schedulers())
			.subscribe { result: Result<MediaIdentifier> ->
				if (result is SuccessResult) {
					val data = result.data ?: return@subscribe
					if (autoPlay) {
						data.enableAutoPlay()
					}
					mediaIdentifier.value = ValueWrapper.Content(data)
					currentMediaIdentifier = data
				} else {
					handleResultError(result)
				}
			})
	}

	/**
	 * The resolved asset is pushed through showAsset. If it is already shown, showAsset returns
	 * early. On failure the error is shown and the back stack is popped.
	 */
	fun showAssetFor(mediaIdentifier: MediaIdentifier) {
		viewModelScope.launch {
			val result = resolveAsset(mediaIdentifier)
			if (result is SuccessResult) {
				result.data?.let { showAsset(it, mediaIdentifier.isAutoPlay()) }
			} else {
				handleResultError(result, true)
			}
		}
	}

	/**
	 * Replaces the shown asset without pushing it, and a failure does not pop.
	 */
	fun switchAssetFor(mediaIdentifier: MediaIdentifier) {
		viewModelScope.launch {
			val result = resolveAsset(mediaIdentifier)
			if (result is SuccessResult) {
				result.data?.let { setCurrentAsset(it, mediaIdentifier.isAutoPlay()) }
			} else {
				handleResultError(result)
			}
		}
	}

	// Loads the asset behind the media identifier unless it is the one already shown
	private suspend fun resolveAsset(mediaIdentifier: MediaIdentifier): Result<ShortAsset?> {
		// If this lookup fails, or its id equals the shown one, the shown asset is returned as a
		// success. For a shown channel, the comparison uses the id of its current programme.
		val assetIdResult = TvApiAssetMapper.safeCall {
			PlaybackResolver.assetIdFor(mediaIdentifier, dataProvider()).first()
		}
		if (assetIdResult is SuccessResult && currentAssetId() != assetIdResult.data) {
			// The map call only widens the result type to the nullable ShortAsset.
			return dataProvider().tvApi().getAsset(assetIdResult.data).map<ShortAsset?> { it }
		}
		return TvApiAssetMapper.success((currentAsset.value as? ValueWrapper.Content<*>)?.content as? ShortAsset)
	}

	/**
	 * Detaches everything registered in init, loadRecordings and loadReminders.
	 */
	override fun onCleared() {
		super.onCleared()
		currentAsset.removeObserver(assetObserver)
		ObserverHub.lifecycle().removeObserver(lifecycleObserver)
		recordingsController.removeListener(onRecordingsChangedListener)
		remindersController.removeListener(onRemindersChangeListener)
	}

	/**
	 * For a channel, the background of its current programme is preferred when one exists.
	 */
	private fun getAssetImageUrl(asset: ShortAsset): String? {
		val imageAsset = if (asset is ShortChannel) asset.now ?: asset else asset
		return imageAsset.images.getImageAndPickQuality(AssetImageType.BACKGROUND, AssetImageSize.SMALL)?.url
	}

	/**
	 * Degrees within 10 of 90 or 270: for example, 85 and 275 count as landscape, while 105 does
	 * not.
	 */
	fun isLandscapeAngle(orientation: Int): Boolean =
		orientation in 80..100 || orientation in 260..280

	/**
	 * Degrees within 10 of 0 or 360: for example, 355 and 5 count as portrait, while 11 does not.
	 */
	fun isPortraitAngle(orientation: Int): Boolean =
		orientation in 350..360 || orientation in 0..ORIENTATION_SENSOR_THRESHOLD

	/**
	 * Only a RentSuccess reloads the rent model, so the button reflects the rental; every other
	 * result is returned and leaves _rentModel unchanged.
	 */
	suspend fun rent(context: Context, rentModel: RentModel): RentResult {
		val rentResult = rentManager.rent(context, rentModel)
		if (rentResult !is RentSuccess) {
			return rentResult
		}
		_rentModel.value = rentManager.loadRentModel(rentModel).toValueWrapper()
		return rentResult
	}

	// The rent button's model: a VOD title offered under a deal, rented or not
	private fun loadRentModel(asset: ShortAsset) {
		viewModelScope.launch {
			_rentModel.value = rentManager.rentModelFor(asset).toValueWrapper()
		}
	}

	/**
	 * The row is marked expanded immediately. A copy of the rows is taken before launching, so
	 * loadNextAssets edits only that copy, and on success the copy replaces the rows as a whole.
	 * doAfterLoad runs only on success.
	 */
	fun loadMoreAssets(detailsAssetRow: DetailsAssetRow, loadAll: Boolean = false, doAfterLoad: () -> Unit = {}) {
		expandedAssetsMap.value[detailsAssetRow.collectionRow] = true
		val allRows = ArrayList(detailsAssetRows.value)
		viewModelScope.launch {
			when (val result = loadNextAssets(detailsAssetRow, allRows, loadAll)) {
				is SuccessResult -> {
					detailsAssetRows.value = result.data
					loadRecordings()
					doAfterLoad()
				}
				is ErrorResult -> handleResultError(result)
				is NorvatorErrorResult -> handleResultError(result)
			}
		}
	}

	/**
	 * When the row has no next cursor, or the page request yields no data, the rows come back
	 * unchanged and no error is reported.
	 */
	private suspend fun loadNextAssets(detailsModel: DetailsAssetRow,
									   allRows: ArrayList<DetailsAssetRow>,
									   loadAll: Boolean): Result<List<DetailsAssetRow>> {
		if (detailsModel.nextAssetsModel.nextAsset == null) {
			return TvApiAssetMapper.success(allRows)
		}
		val collectionRow = detailsModel.collectionRow
		val nextAssets = dataProvider().tvApi().getAssets(
			collectionRow.query,
			collectionRow.queryParams?.sort,
			detailsModel.nextAssetsModel.nextAsset
		).data
		val result = nextAssets?.let { appendNextAssets(it, detailsModel, allRows, loadAll) }
		return result ?: TvApiAssetMapper.success(allRows)
	}

	// Appends the loaded page to the row and keeps loading pages while loadAll is set
	private suspend fun appendNextAssets(nextAssets: NextAssetsModel,
										 detailsModel: DetailsAssetRow,
										 allRows: ArrayList<DetailsAssetRow>,
										 loadAll: Boolean): Result<List<DetailsAssetRow>> {
		// If the row is no longer in the list, for example because the rows were reloaded, nothing
		// is appended.
		val rowIndex = allRows.indexOf(detailsModel)
		if (rowIndex == -1) {
			return TvApiAssetMapper.success(allRows)
		}
		// Example: a row holding 20 assets plus a page of 20 gives 40 assets and takes the new
		// page's cursor.
		val assets = detailsModel.nextAssetsModel.assets + nextAssets.assets
		allRows[rowIndex] = detailsModel.mutate(NextAssetsModel(nextAssets.nextAsset, assets, nextAssets.seriesGrouped))
		if (nextAssets.nextAsset == null || !loadAll) {
			return TvApiAssetMapper.success(allRows)
		}
		// allRows now holds the updated row at rowIndex, so the recursive indexOf finds it again.
		return loadNextAssets(allRows[rowIndex], allRows, loadAll)
	}

	/**
	 * One request per collection row, made in order; a row whose request yields no data is dropped
	 * and the order of the rest is kept.
	 */
	private suspend fun loadAssetRows(collectionRows: List<CollectionRow>): ArrayList<DetailsAssetRow> {
		val rows = ArrayList<DetailsAssetRow>()
		for (row in collectionRows) {
			val nextAssets = dataProvider().tvApi().getAssets(
				row.query,
				row.queryParams?.sort,
				limit = row.queryParams?.limit
			).data
			if (nextAssets != null) {
				rows.add(DetailsAssetRow(nextAssets, row))
			}
		}
		return rows
	}

	/** The load of the shown asset's related rows; a load for another asset cancels it. */
	private var relatedRowsLoad: Job? = null

	/**
	 * Cancelling the previous load keeps a slow answer for an earlier asset from overwriting these
	 * rows. If the collections fail, the rows stay empty as assetObserver left them. Recordings
	 * load after the rows so their states cover the row assets.
	 */
	private fun loadRelatedRows(asset: ShortAsset) {
		relatedRowsLoad?.cancel()
		relatedRowsLoad = viewModelScope.launch {
			val collectionRows = dataProvider().tvApi()
				.getDetailsCollections(dataProvider().session().profileId(), asset.id).data ?: return@launch
			val rows = loadAssetRows(collectionRows)
			detailsAssetRows.value = rows.filter { it.nextAssetsModel.assets.isNotEmpty() }
			loadRecordings()
		}
	}

	/**
	 * When notifications are off, doIfEnabled is not run; only confirming the dialog opens this
	 * app's notification settings.
	 */
	fun showNotificationDialog(activity: Activity, doIfEnabled: () -> Unit) {
		if (areNotificationsEnabled) {
			doIfEnabled()
		} else {
			disposables().add(DialogsFactory.showConfirmDialog(activity, translator.translate("sg.ui.action.reminder"),
				null, activity.getString(R.string.ok), activity.getString(R.string.cancel))
				.filter { it }.subscribe {
					activity.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
						.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName))
				})
		}
	}

	fun handleRecording(asset: ShortAsset) {
		viewModelScope.launch {
			pvrManager?.process(asset, recordingStateCallback(asset))
		}
	}

	fun handlePvrRecording(pvr: ShortPvr) {
		viewModelScope.launch {
			pvrManager?.process(pvr, recordingStateCallback(pvr))
		}
	}

	/**
	 * Recordings are refreshed for every status. Info text is shown for every status except the
	 * two "already recorded" and "not recorded" states. Deleting a PVR removes it from the rows,
	 * or pops the screen when it is the asset shown.
	 */
	private fun recordingStateCallback(asset: ShortAsset): suspend (AssetStateLauncher.RecordingStatus) -> Unit = { status ->
		loadRecordings()
		if (status != AssetStateLauncher.RecordingStatus.ALREADY_RECORDED
			&& status != AssetStateLauncher.RecordingStatus.NOT_RECORDED) {
			status.recordingInfoKey?.let { notification.value = translator.translate(it) }
		}
		if (status == AssetStateLauncher.RecordingStatus.DELETE_RECORDING && asset is ShortPvr) {
			updateAssetAfterRemoval(asset)
		}
	}

	/**
	 * The callback reloads the bookmarks and shows the message whatever the boolean outcome.
	 */
	fun toggleBookmark(shortAsset: ShortAsset, pageId: String) {
		viewModelScope.launch {
			bookmarkManager.toggleBookmark(shortAsset, pageId) { _: Boolean, message: String ->
				loadBookmarks()
				notification.value = message
			}
		}
	}

	/**
	 * The current reminder list decides between add and remove. On success, an empty Intent is
	 * posted to the reminder broadcast. Reminders are reloaded and analytics track the intended
	 * state even when the call fails.
	 */
	fun toggleReminder(shortAsset: ShortAsset, pageId: String) {
		viewModelScope.launch {
			val hasReminder = reminders.value.contains(shortAsset.id)
			val result = if (hasReminder) {
				dataProvider().tvApi().removeReminders(listOf(shortAsset.id))
			} else {
				dataProvider().tvApi().addReminder(shortAsset.id)
			}
			if (result is SuccessResult) {
				notification.value = if (hasReminder) {
					translator.translate("sg.ui.notification.reminder.removed")
				} else {
					translator.translate("sg.ui.notification.reminder.added")
				}
				dataProvider().broadcasts().liveDataFor(UReminder.REMINDER_FILTER).value = Intent()
			} else {
				handleResultError(result)
			}
			loadReminders()
			dataProvider().analytics().trackReminder(pageId, !hasReminder)
		}
	}

	/**
	 * In RxJava 2 a null returned from map becomes an error, which onErrorReturn turns into
	 * ErrorResult. Analytics are tracked right away, before playback resolves, and
	 * currentMediaIdentifier is left untouched.
	 */
	fun playVod(shortVod: ShortVod) {
		disposables().add(PlaybackResolver.loadVodConverter(dataProvider(), shortVod.id)
			.map { result: Result<TVApiAssetConverterModel> -> result.data }
			.flatMap { converter: TVApiAssetConverterModel ->
				Single.just(PlaybackResolver.toMediaIdentifier(dataProvider(), converter))
			}
			.onErrorReturn { throwable: Throwable -> ErrorResult(throwable) }
			.compose(TvApiAssetMapper.schedulers())
			.subscribe { result: Result<MediaIdentifier> ->
				if (result.data != null) {
					mediaIdentifier.value = ValueWrapper.of(result.data)
				} else {
					handleResultError(result)
				}
			})
		dataProvider().analytics().trackVodPlayback()
	}

	/**
	 * The cast to T is not checked at runtime, so callers must request the type the id actually
	 * refers to. On failure, callback(null) runs before the error message is posted.
	 */
	private fun <T : ShortAsset> loadAsset(id: String, callback: (T?) -> Unit) {
		viewModelScope.launch {
			val result = dataProvider().tvApi().getAsset(id)
			if (result is SuccessResult) {
				@Suppress("UNCHECKED_CAST")
				callback(result.data as T)
			} else {
				callback(null)
				handleResultError(result)
			}
		}
	}

	/**
	 * A null id or a cached list calls back synchronously; otherwise the callback runs after the
	 * owners load. Calls made before the first load finishes each issue their own request.
	 */
	private fun loadOwner(ownerId: String?, callback: (AssetOwner?) -> Unit) {
		if (ownerId == null) {
			callback(null)
			return
		}
		val knownOwners = owners
		if (knownOwners != null) {
			callback(knownOwners.firstOrNull { it.id == ownerId })
		} else {
			viewModelScope.launch {
				val loadedOwners = dataProvider().tvApi().getOwners().data
				owners = loadedOwners
				callback(loadedOwners?.firstOrNull { it.id == ownerId })
			}
		}
	}

	// Looks up the programme that is currently playing on the channel
	private fun loadAssetForChannel(channel: ShortChannel, callback: (ShortAsset?) -> Unit) {
		viewModelScope.launch {
			val result = TvApiAssetMapper.safeCall {
				dataProvider().tvApi().getChannelSchedule(channel.id)
			}
			// Without schedule data the callback never runs and the shown asset stays as it was;
			// with no programme playing, it gets null.
			result.data?.let { schedule ->
				val currentEpg = schedule.firstOrNull { it.isCurrentlyPlaying() }
				currentEpg?.shortChannel = channel
				callback(currentEpg)
			}
		}
	}

	/**
	 * A failed load keeps the previous bookmark list.
	 */
	private fun loadBookmarks() {
		viewModelScope.launch {
			dataProvider().tvApi().getBookmarks().data?.let {
				bookmarks.value = it
			}
		}
	}

	/**
	 * A shown channel is identified by its current programme's id, or by null when it has none.
	 */
	private fun currentAssetId() = when (val asset = (currentAsset.value as? ValueWrapper.Content<*>)?.content as? ShortAsset) {
		is ShortChannel -> asset.now?.id
		is ShortAsset -> asset.id
		else -> null
	}

	/**
	 * The listener is added after every load, whether it succeeds or fails, and onCleared removes
	 * it.
	 */
	private fun loadReminders() {
		viewModelScope.launch {
			val result = remindersController.getReminders()
			if (result is SuccessResult) {
				reminders.value = result.data.map { it.id }
			} else {
				handleResultError(result)
			}
			remindersController.addListener(onRemindersChangeListener)
		}
	}

	/**
	 * With no shown asset this returns before reloading or registering. The map is cleared
	 * synchronously and the rows are snapshotted before launch. Assigning the same map instance
	 * back publishes the filled states.
	 */
	private fun loadRecordings() {
		val asset = (currentAsset.value as? ValueWrapper.Content<*>)?.content as? ShortAsset ?: return
		val assetRows = detailsAssetRows.value
		recordingsController.reload()

		val map = recordedAssets.value
		map.clear()
		val stateMapper = AssetStateMapper.from(pvrManager)

		viewModelScope.launch {
			map[asset.id] = stateMapper.stateOf(asset)
			assetRows.forEach { row ->
				row.nextAssetsModel.assets.forEach { rowAsset ->
					map[rowAsset.id] = stateMapper.stateOf(rowAsset)
				}
			}
			recordedAssets.value = map
		}

		recordingsController.addListener(onRecordingsChangedListener)
	}

	companion object {
		/**
		 * Upper bound in degrees of the portrait range starting at 0.
		 */
		private const val ORIENTATION_SENSOR_THRESHOLD = 10
	}
}
