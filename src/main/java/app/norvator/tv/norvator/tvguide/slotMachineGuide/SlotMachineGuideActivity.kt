/*
 * Hosts the slider-style TV guide screen: it builds the guide view with an activity-scoped view
 * model, shows the TV guide banner, attaches the filter view and then subscribes to app-wide
 * broadcasts. Each observer is bound to this activity's lifecycle and makes the view reload. A
 * reminder-filter change reloads the current moment. Receiver events, NPVR refreshes and offer
 * changes reload the current day.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide

import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.banner.BannerView
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.common.actions.ActionNames
import app.norvator.tv.norvator.ds.models.reminder.UReminder
import app.norvator.tv.norvator.model.AdType
import nl.wellaria.tnd.R

class SlotMachineGuideActivity : BaseActivity() {

    /**
     * Built on first access. ViewModelProvider(this) ties the view model to this activity, so it
     * outlives configuration changes.
     */
    private val view by lazy {
        SlotMachineGuideView(
            this, this,
            ViewModelProvider(this).get(SlotMachineViewModel::class.java)
        )
    }

    override fun getScreenName() = "epg_slider_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Home goes back to its first page once the guide is left
        setResult(RESULT_OK)
        // The view is handed to setupScreen here, which is its first access and so creates it.
        setupScreen(R.string.tab_tv_guide_name, false, view)
        refreshBanner()
        attachGuideView()
        observeAll()
    }

    private fun observeAll() {
        // Registered after the view is set up, because every callback calls into it.
        observeReminderFilter()
        observeReceiverEvent()
        observeNpvrRefresh()
        observeOfferChanged()
    }

    private fun observeReminderFilter() {
        // loadNow is used only here; the other observers all call loadCurrentDay.
        ExApplication.accessor.dataProvider.broadcasts()
            .liveDataFor(UReminder.REMINDER_FILTER)
            .observe(this, { view.loadNow() })
    }

    private fun observeReceiverEvent() {
        ExApplication.accessor.dataProvider.broadcasts()
            .liveDataFor(ActionNames.RECEIVER_EVENT)
            .observe(this, { view.loadCurrentDay() })
    }

    private fun observeOfferChanged() {
        // Keyed by a plain string rather than a constant, so the sender must use the same literal.
        ExApplication.accessor.dataProvider.broadcasts()
                .liveDataFor("offerChanged")
                .observe(
                        this,
                        Observer { view.loadCurrentDay() }
                )
    }

    private fun observeNpvrRefresh() {
        // Keyed by the full class-style action string.
        ExApplication.accessor.dataProvider.broadcasts()
                .liveDataFor("app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvr")
                .observe(this, { view.loadCurrentDay() })
    }

    private fun refreshBanner() = findViewById<BannerView>(ViewIds.bannerView).showBanner(AdType(AdType.TV_GUIDE))

    private fun attachGuideView() {
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        // When no filter container exists, nothing is attached.
        filterContainer()?.let { view.attachFilterView(coordinatorLayout, it) }
    }
}
