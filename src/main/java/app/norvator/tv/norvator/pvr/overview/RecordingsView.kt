/*
 * Shows a recycler of recordings inside a BaseView, with the loading logic in a
 * RecordingsPresenter built by PresenterFactory. The presenter drives the screen back through the
 * RecordingsListView callbacks: adapter setup, progress, errors and series unscheduling. Attaching
 * to a window starts observing the stop-marker refresh broadcast for the lifecycle owner.
 * Detaching signals the presenter through a Maybe and disposes the subscriptions shared with
 * NpvrManager.
 */
package app.norvator.tv.norvator.pvr.overview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.common.ViewHelpers
import app.norvator.tv.norvator.common.ui.RecyclerSizeConfigurator
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.list.adapter.RecyclerAdapter
import app.norvator.tv.norvator.npvr.NpvrManager
import app.norvator.tv.norvator.tvapi.utils.AuthNavigator
import app.norvator.tv.norvator.views.BaseView
import f.b.p0.b
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.disposables.CompositeDisposable
import nl.wellaria.tnd.R

/**
 * If no activity is passed, the context is cast to Activity, which throws ClassCastException for
 * any other context.
 */
class RecordingsView @JvmOverloads constructor(
    context: Context,
    bundle: Bundle,
    val activity: Activity = context as Activity,
    private val lifecycleOwner: LifecycleOwner
) : BaseView(context, bundle), RecordingsListView {

    private val dataProvider: DataProvider = ExApplication.accessor.dataProvider
    /**
     * Set each time the onDetach Maybe is subscribed, so only the latest subscriber is kept. It
     * stays null if nothing subscribed, and then detaching signals no one.
     */
    private var onDetachSub: MaybeEmitter<Boolean>? = null
    private val presenter: RecordingsPresenter
    /**
     * Passed to NpvrManager as well, so disposing it on detach also cancels that manager's
     * subscriptions.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    private val npvrManager =
        NpvrManager(dataProvider, AuthNavigator.create(context), disposable)

    init {
        val root = ViewHelpers.inflate(this, R.layout.progress_recycler_layout, true)
        // The first child of the inflated layout holds the recycler that assignViews binds by id.
        val viewContainer = (root as ViewGroup).getChildAt(0)
        assignViews(viewContainer, R.id.recycler_view)
        initRecycler()
        // Succeeds once the view gets detached from the window
        val onDetach = Maybe.create<Boolean> { sub -> onDetachSub = sub }
        // The factory's result is cast, which throws if it does not return a RecordingsPresenter.
        presenter = PresenterFactory.create(
            dataProvider,
            getContext(),
            this,
            onDetach,
            lifecycleOwner.lifecycleScope
        ) as RecordingsPresenter

        presenter.initWithBundle(bundle)
    }

    private fun initRecycler() {
        // The boolean resource selects the poster sizing: true uses moviePosterAspectRatio and
        // moviePosterHeight, and false uses the horizontal pair.
        val isPortraitRecording = context.resources.getBoolean(R.bool.portraitPosterInRecordings)
        val aspectRatioRes =
            if (isPortraitRecording) R.dimen.moviePosterAspectRatio else R.dimen.horizontalAspectRatio
        val heightRes =
            if (isPortraitRecording) R.dimen.moviePosterHeight else R.dimen.horizontalPosterHeight

        val sizeConfigurator = RecyclerSizeConfigurator(recycler)
        sizeConfigurator.setPosterSize(aspectRatioRes, heightRes)
        sizeConfigurator.setItemSpacing(R.dimen.spaceQuarter)
    }

    private fun registerStopMarkerUpdateReceiver() {
        // The broadcast is observed through LiveData bound to lifecycleOwner, so callbacks stop
        // once that owner is destroyed. Each one asks the presenter to reload the stop markers.
        ExApplication.accessor.dataProvider.broadcasts()
            .liveDataFor("app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvrStopMarkers")
            .observe(
                lifecycleOwner,
                Observer<Intent> { presenter.refreshStopMarkers() }
            )
    }

    fun getContentObservable(): b<Pair<Int, Boolean>> {
        return presenter.getContentObservable()
    }

    override fun onAttachedToWindow() {
        registerStopMarkerUpdateReceiver()
        super.onAttachedToWindow()
    }

    override fun onBundleUpdate(newBundle: Bundle) {
        presenter.updateBundle(newBundle)
        super.onBundleUpdate(newBundle)
    }

    override fun onDetachedFromWindow() {
        // The detach signal is sent before disposing, so the presenter hears about it while the
        // subscriptions are still live.
        onDetachSub?.onSuccess(true)
        // A disposed CompositeDisposable immediately disposes anything added to it later.
        disposable.dispose()
        super.onDetachedFromWindow()
    }

    override fun setupRecyclerView(emptyTextRes: Int, recyclerAdapter: RecyclerAdapter<*>) {
        recycler.setAdapter(recyclerAdapter)
        // The layout animation is replayed so the new adapter's items animate in.
        recycler.scheduleLayoutAnimation()
        setTextOnEmptyList(context.getString(emptyTextRes))
    }

    override fun showError() {
        showProgress(false)
        val errorMsg = activity.getString(R.string.unknown_error_message)
        // The dialog's action finishes the whole host activity.
        DialogsFactory.showErrorDialog(
            activity,
            false,
            R.string.recording_error_reason_unknown,
            errorMsg,
            Runnable { activity.finish() }
        )
    }

    override fun showProgress(isLoading: Boolean) {
        setInProgress(isLoading)
    }

    override fun showUnscheduleSeriesDialog(seriesId: Int) {
        // No dialog is built here. The series id goes straight to NpvrManager along with the flag
        // true.
        npvrManager.unscheduleSeries(seriesId, true)
    }
}
