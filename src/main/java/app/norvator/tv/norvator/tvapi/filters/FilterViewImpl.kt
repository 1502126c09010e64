/*
 * Builds a bottom sheet of day buttons on top of a FilterPresenter. The constructor adds itself to
 * contentLayout and installs a hidden, hideable BottomSheetBehavior on it, so contentLayout must
 * already sit in a CoordinatorLayout. open rebuilds the buttons from presenter.filters each time,
 * so the list always shows the current selection. A tap hands its filter to the presenter and then
 * hides the sheet. onSaveInstanceState stores the selected day's timestamp under the presenter's
 * key.
 */
package app.norvator.tv.norvator.tvapi.filters

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.UIHelper
import app.norvator.tv.norvator.filter.FilterPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import nl.wellaria.tnd.R
import org.joda.time.LocalDate

/**
 * The guide's day filters as a bottom sheet in [contentLayout], a child of [coordinatorLayout]:
 * one button a day; a tap selects that day and closes the sheet.
 */
class FilterViewImpl(
    context: Context,
    @Suppress("UNUSED_PARAMETER") coordinatorLayout: CoordinatorLayout,
    private val presenter: FilterPresenter,
    @Suppress("UNUSED_PARAMETER") state: Bundle,
    contentLayout: ViewGroup
) : FilterView(context) {

    private val days = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(context.getColor(R.color.foregroundColor))
    }
    private val behavior: BottomSheetBehavior<View>
    private var pageName: String? = null

    init {
        addView(days)
        // The height wraps the day buttons, so the sheet is only as tall as its list.
        contentLayout.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (contentLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior = BottomSheetBehavior<View>()
        // The cast above throws ClassCastException unless contentLayout's layout params are
        // CoordinatorLayout params, so the sheet can only be built inside a CoordinatorLayout.
        behavior = BottomSheetBehavior.from(contentLayout)
        behavior.isHideable = true
        // The sheet starts hidden. Of the code here, only open expands it.
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override val isExpanded: Boolean get() = behavior.state == BottomSheetBehavior.STATE_EXPANDED

    override fun open() {
        // The old buttons are cleared first, so repeated opens do not stack duplicates.
        days.removeAllViews()
        presenter.filters.forEach { filter ->
            days.addView(Button(context).apply {
                text = UIHelper.getDateNameString(context, LocalDate(filter.timestamp), null)
                isSelected = filter.isSelected
                setOnClickListener {
                    presenter.selectFilter(filter)
                    hide()
                }
            })
        }
        // The page is tracked only if setEventPageName was called before open.
        pageName?.let { ExApplication.dataProvider.analytics().trackPage(it) }
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun hide() {
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun setEventPageName(pageName: String) {
        this.pageName = pageName
    }

    override fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        behavior.addBottomSheetCallback(callback)
    }

    override fun onSaveInstanceState(state: Bundle) {
        // Nothing is written when no filter is selected.
        presenter.filters.firstOrNull { it.isSelected }?.let { state.putLong(FilterPresenter.KEY_SELECTED_DAY, it.timestamp) }
    }
}
